/*
 * Keeps this user's view of relation cards and reacts to each incoming card by enlisting the
 * transaction its state calls for. Cards enter through rebuild, addAllRelations, addRelations or
 * onRelationRemoved, and all go through processRelations. It holds the manager's lock while it
 * updates two RelationIndex instances and processedRelations. That map records the last card
 * handled per KeyPair: a stored card that supersedes a new one makes it skipped, and a missing
 * entry lets a later delivery be handled again. Listeners hear onRelationUpdated for cards added
 * to the group index and onRefreshed per batch, both outside the lock.
 */
package com.lanladex.domain.identity.relation;

import app.access2.ElementAccessRecord;
import app.element.ElementAccessPolicy;
import app.element.GroupElement;
import app.elements.GroupInviteTransaction;
import app.elements.GroupSetupTransaction;
import app.elements.ShareFinalizeTransaction;
import app.elements.ShareTransaction;
import app.identity.rpc.RelationRemovalListener;
import app.logging.ErrorReporter;
import app.relation.ClearanceRemoval;
import app.relation.RelationAddTransaction;
import app.relation.RelationUpdateTransaction;
import action.ElementAction;

import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.tools.CopyOnWriteBag;
import com.lanladex.domain.identity.RelationListener;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import services.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class RelationManager implements RelationRemovalListener {

    private ElementKey user;
    private RelationIndex groupRelations;
    private RelationIndex pendingRelations;
    /**
     * Read and written only while holding this manager's monitor, in processRelations and
     * sendRelation.
     */
    private HashMap processedRelations;

    private CopyOnWriteBag listeners;

    /**
     * A null listener is accepted and simply not registered.
     */
    public RelationManager(RelationListener listener, ElementKey user) {
        this.user = user;

        this.listeners = new CopyOnWriteBag();

        this.groupRelations = new RelationIndex();
        this.pendingRelations = new RelationIndex();
        this.processedRelations = new HashMap();

        if (listener != null)
            listeners.add(listener);
    }

    /**
     * Clears both indexes but leaves processedRelations as it is. addRelations already fires
     * onRefreshed for each non-empty list, so listeners hear it once per such list plus once more
     * here, even when lists is null.
     */
    public void rebuild(PendingList[] lists) {
        groupRelations.clear();
        pendingRelations.clear();

        if (lists != null)
            for (PendingList list : lists) {
                addAllRelations(list.getPends());
            }
        notifyChanged();
    }

    public void addAllRelations(Collection relations) {
        // An empty collection gives an empty array, which addRelations ignores without notifying.
        addRelations((ElementRelation[]) relations.toArray(new ElementRelation[relations.size()]));
    }

    public void addRelations(ElementRelation... pends) {
        // Null or empty input does nothing, so no onRefreshed fires for it.
        if (pends != null && pends.length > 0) {
            processRelations(pends);
            notifyChanged();
        }
    }

    /**
     * Collects cards added to the group index in changedArr under the lock, then notifies
     * listeners after releasing it.
     */
    private void processRelations(ElementRelation... relations) {
        ArrayList changedArr = new ArrayList();

        synchronized (this) {
            for (ElementRelation pend : relations) {
                final KeyPair keyPair = new KeyPair(pend);

                // Skip already process relations
                // relations are replaced, if they are newer
                final ElementRelation oldRelation = (ElementRelation) processedRelations.get(keyPair);
                // A card is skipped only when the card stored for its KeyPair supersedes it;
                // otherwise it is handled, and a newer card replaces the stored one.
                if (oldRelation != null && oldRelation.supersedes(pend)) {
                    continue;
                }

                final ElementKey me = pend.resolveKey(user);
                // resolveKey gives this user's side of the card; if it is null the card is
                // reported with a new Exception for its stack trace and is neither indexed nor
                // marked.
                if (me == null) {
                    ErrorReporter.reportErrorWithComment(
                            "Null me: " + me + ", " + user + ", " + pend, new Exception());

                } else {
                    // Every resolved card is put in both indexes before the branch below decides
                    // what else to do; the processed entry is then removed, so each branch must
                    // mark the card again or leave it open for the next delivery.
                    pendingRelations.put(pend, keyPair, me);
                    groupRelations.put(pend, keyPair, me);

                    // allow overwriting
                    processedRelations.remove(keyPair);

                    // if both want each other, create the group
                    if (pend.isConfirmedWanted(me)) {
                        ElementKey other = pend.getOther(me);
                        // Only a group on the other side gets a group update here, and only when
                        // both want each other or the card connects to a wanting side; in any
                        // other case the card stays unmarked.
                        if (other.isGroupType() && (pend.isWantsBoth(other) || pend.isConnectedToWanting(other))) {
                            // The update notifies only for cards that are not group owned.
                            scheduleGroupUpdate(other, pend.getLink(other), !pend.isGroupOwned());

                            processedRelations.put(keyPair, pend);
                        }
                    } else if (!pend.isDisposable()) {
                        // remote declined from my connections
                        if (pend.isDeclined(me)) {
                            try {
                                // the transactions throw their ElementException without declaring it
                                if (false) throw (ElementException) null;
                                ElementKey other = pend.getOther(me);
                                ElementKey link = pend.getLink(me);
                                // When the other side is a group, its setup transaction is
                                // enlisted and every relation between me and that group is dropped
                                // from both indexes.
                                if (other.isGroupType()) {
                                    new GroupSetupTransaction(other).enlist();
                                    groupRelations.removeRelations(me, other);
                                    pendingRelations.removeRelations(me, other);
                                } else if (me.isGroupType()) {
                                    ElementAccessRecord access = ServiceLocator.getSessionContext()
                                            .getMember(me);
                                    // Only a member with GROUP_ADMIN write scope on the group
                                    // enlists the share step; anyone else still gets the card
                                    // marked as processed.
                                    if (access != null && access.getWriteScope() == EWriteAccessScope.GROUP_ADMIN) {
                                        assert link != null;
                                        // Element type 12 is finalized with
                                        // ShareFinalizeTransaction; any other type gets
                                        // ShareTransaction.
                                        if (me.getElementType() == 12) {
                                            new ShareFinalizeTransaction(me, link, other).enlist();
                                        } else {
                                            new ShareTransaction(me, link, other).enlist();
                                        }
                                    }

                                } else {
                                    // With no group on either side, a ClearanceRemoval is enlisted
                                    // for the session owner against the other key.
                                    new ClearanceRemoval(ServiceLocator.getSessionContext().getOwner(),
                                            other).enlist();
                                }

                                // Reached only when no ElementException was thrown; the empty
                                // catch leaves the card unmarked, so its next delivery is handled
                                // again.
                                processedRelations.put(keyPair, pend);
                            } catch (final ElementException e) {
                            }

                        } else if (pend.isWantsBoth(me)) {
                            ElementKey other = pend.getOther(me);
                            if (other.isGroupType()) {
                                // Invites into the other group, passing whether the other side's
                                // status counts as wanting: WANTS, CONNECTED or CONFIRMED.
                                new GroupInviteTransaction(other, pend.getLink(other),
                                        null, pend.getStatus(other).isWants()).enlist();
                            } else if (me.isGroupType()) {
                                scheduleGroupUpdate(me, pend.getLink(me), !pend.isGroupOwned());
                            } else {
                                try {
                                    // A failure here leaves the card unprocessed, so it is
                                    // handled again on its next delivery.
                                    new RelationUpdateTransaction(pend, false).enlist();
                                } catch (final ElementException e) {
                                    continue;
                                }
                            }

                            // Marked for both group cases and for a successful update; a failed
                            // RelationUpdateTransaction skips this line through continue.
                            processedRelations.put(keyPair, pend);
                        } else if (pend.isUndecided(me)) {
                            if (me.isGroupType()) {
                                ElementAccessRecord access = ServiceLocator.getSessionContext().getMember(me);
                                // A group card reaches the index and listeners only if my write
                                // scope can invite members.
                                if (access != null && access.getWriteScope().can(EWriteAccessType.INVITE_MEMBERS)) {
                                    groupRelations.add(me, keyPair, pend);
                                    changedArr.add(pend);
                                }
                            } else {
                                // groups are automatically confirmed from my side
                                GroupElement ge = ServiceLocator.getSessionContext();

                                // If the other key is among the session's field keys, the card is
                                // accepted at once with a RelationAddTransaction from the owner;
                                // if that throws, continue leaves it unmarked.
                                if (ge.getFieldKeys().contains(pend.getOther(me))) {
                                    try {
                                        // getOwner throws its ElementException without declaring it
                                        if (false) throw (ElementException) null;
                                        new RelationAddTransaction(
                                                ge.getOwner(), pend.getOther(me), null, true).enlist();
                                    } catch (ElementException e) {
                                        continue;
                                    }
                                } else {
                                    groupRelations.add(me, keyPair, pend);
                                    changedArr.add(pend);
                                }
                            }

                            // Marked even when the card was neither indexed nor accepted, for
                            // example when invite permission is missing, so a later delivery is
                            // skipped unless it is newer.
                            processedRelations.put(keyPair, pend);
                        } else if (pend.isConnectedToWanting(me)) {
                            // Marked before sending; sendRelation removes the mark if the send
                            // fails with an ElementException. Its synchronized block re-enters
                            // this monitor, which Java allows.
                            processedRelations.put(keyPair, pend);
                            if (pend.isGroupOwned()) {
                                // if group is in owner perspective -> create it
                                // in member perspectives we wait for the owner
                                if (pend.getOwner().equals(user)) {
                                    // Only the owner's view indexes a group-owned card; a member
                                    // that is not a group sends its confirmation, and a group
                                    // member side does nothing more.
                                    groupRelations.add(me, keyPair, pend);
                                    changedArr.add(pend);
                                } else if (!me.isGroupType()) {
                                    ElementRelation updatedRelation = pend.clone();
                                    sendRelation(me, updatedRelation);
                                }
                            } else {
                                // A clone is sent, so confirm2 inside sendRelation changes the
                                // copy and not the card held in the indexes and processed map.
                                ElementRelation updatedRelation = pend.clone();
                                sendRelation(me, updatedRelation);
                            }
                        } else if (pend.isWantsUndecided(me)) {
                            // Only indexed as pending and not marked, so the card is handled again
                            // on every delivery.
                            pendingRelations.add(me, keyPair, pend);
                        }
                    }
                }

            }
        }

        // notify changed relations
        for (Iterator it = changedArr.iterator(); it.hasNext();) {
            // Listeners run after the lock is released, and each one gets the card keyed by this
            // user's side.
            final ElementRelation relation = (ElementRelation) it.next();
            for (final Iterator listeners2 = listeners.iterator(); listeners2.hasNext();) {
                ((RelationListener) listeners2.next()).onRelationUpdated(relation.resolveKey(user), relation);
            }
        }
    }

    /**
     * Registers a RelationUpdateListener with the element cache for the key and link pair; it
     * enlists a GroupUpdateTransaction when that element becomes available.
     */
    private void scheduleGroupUpdate(ElementKey key, ElementKey link, boolean shouldNotify) {
        ServiceLocator.getElementCache().fireEvent(null, new KeyKey(key, link),
                new RelationUpdateListener(this, shouldNotify));
    }

    /**
     * Confirms the card as me, then sends it with the signature of me's access policy. An invalid
     * update is reported; an ElementException clears the card's processed mark so a later
     * delivery sends it again.
     */
    public void sendRelation(ElementKey me, ElementRelation card) {
        try {
            // The card is confirmed before anything is sent; if confirm2 throws
            // InvalidRelationUpdateException, no request goes out.
            card.confirm2(me, null);

            ElementAccessPolicy policy
                    = (ElementAccessPolicy) ServiceLocator.getElementCache()
                            .resolveElement((ElementAction) null, new KeyKey(me));

            // This manager is passed along with the card and the signature of me's access policy.
            ServiceLocator.getIdentityApi().requestRelation(this, card, policy.getSignature());
        } catch (InvalidRelationUpdateException e) {
            ErrorReporter.reportError(e);
        } catch (ElementException e) {
            synchronized (this) {
                processedRelations.remove(new KeyPair(card));
            }
        }
    }

    /**
     * Feeds the returned card through addRelations, so it is handled like any incoming card and
     * triggers onRefreshed.
     */
    public void onRelationRemoved(ElementRelation card) {
        try {
            // Java rejects catch clauses for checked exceptions the try body cannot throw; these
            // dead throws make both catch clauses legal.
            if (false) {
                throw (NotLoggedInException) null;
            }
            if (false) {
                throw (InterruptedException) null;
            }
            addRelations(card);
        } catch (NotLoggedInException e) {
            return;
        } catch (InterruptedException e) {
            // Restores the interrupted flag so callers further up can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    public void onIOException(IOException e) {
    }

    public void onRemoteException(RemoteException e) {
        ErrorReporter.reportError(e);
    }

    /**
     * Called after each batch, not per card; listeners that need details use onRelationUpdated.
     */
    private void notifyChanged() {
        for (final Iterator it = listeners.iterator(); it.hasNext();) {
            ((RelationListener) it.next()).onRefreshed();
        }
    }

    /**
     * Returns the live index this manager keeps changing, not a copy.
     */
    public RelationIndex getGroupRelations() {
        return groupRelations;
    }

    public void addListener(RelationListener listener) {
        listeners.add(listener);
    }

    public ElementKey getUser() {
        return this.user;
    }

    public void detachUser(ElementKey key) {
        // The non-short-circuit | makes both indexes drop the user-key relations even when the
        // first removal succeeds; listeners hear onRefreshed only if either index changed.
        if (groupRelations.removeRelations(user, key) | pendingRelations.removeRelations(user, key)) {
            notifyChanged();
        }
    }
}
