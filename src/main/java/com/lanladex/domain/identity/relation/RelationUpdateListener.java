/*
 * Element-cache callback made by RelationManager.scheduleGroupUpdate: when the awaited element
 * becomes available, it enlists a GroupUpdateTransaction for the element's subscriber, using the
 * element as a PageIndex and the notify flag given at construction. Change events are ignored.
 */
package com.lanladex.domain.identity.relation;

import app.access2.PageIndex;

import transaction.GroupUpdateTransaction;

import com.lanladex.domain.meta.event.ElementEventAdapter;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import meta.element.MetaElement;

class RelationUpdateListener extends ElementEventAdapter {

    final RelationManager manager;
    private final boolean shouldNotify;

    RelationUpdateListener(final RelationManager manager, final boolean shouldNotify) {
        this.manager = manager;
        this.shouldNotify = shouldNotify;
    }

    @Override
    public void onElementAvailable(final MetaElement element) {
        try {
            // The element must also be a PageIndex or the cast throws; NotLoggedInException is
            // swallowed, so no update happens when no one is logged in.
            new GroupUpdateTransaction(element.getSubscriber(), (PageIndex) element, shouldNotify).enlist();
        } catch (final NotLoggedInException e) {
        }
    }

    @Override
    public void onElementChanged(MetaElement element) {
    }
}
