/*
 * Target finder that, for each element it checks, sets its owner's rootChanged when the element is
 * the runner's context element and that element's getMeta(false) is not among the runner's
 * deferred tasks. The skip decision itself still comes from SharingChangeFinder.
 */
package com.lanladex.domain.meta.transactions.helper;

import app.element.FileElement;
import app.messages2.NotificationHandler;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.transactions.targetfinder.SharingChangeFinder;
import meta.element.MetaElement;

class RootAwareTargetFinder extends SharingChangeFinder {
    final SilentAbortTransaction owner;

    RootAwareTargetFinder(SilentAbortTransaction owner, NotificationHandler requestContext, ElementKey sourceKey,
            boolean expectedBehavior) {
        super(requestContext, sourceKey, expectedBehavior);
        this.owner = owner;
    }

    @Override
    public boolean shouldSkip(MetaElement another) {
        try {
            if (false) throw (InterruptedException) null;
            // This only ever sets the flag, never clears it; an ElementException leaves the flag
            // unchanged, and an interrupt is restored before falling through.
            if (another.getKey().equals(this.owner.owner.context.getKey()) && !this.owner.owner.deferredTasks.contains(((FileElement) another).getMeta(false)))
                this.owner.rootChanged = true;
        } catch (ElementException e) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return super.shouldSkip(another);
    }
}
