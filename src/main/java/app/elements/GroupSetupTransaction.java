/*
 * Removes a group key from a session group element's invitations, access list, access control
 * state and membership, and rebuilds access entries for a set of member keys. When the membership
 * removal actually finds a member, perform builds a declined relation message that becomes the
 * commit hook. After commit, the group is evicted from the element server cache. For public
 * groups, a RelationRefreshTransaction is then enlisted to rewrite the owner's public groups.
 */
package app.elements;

import app.access2.Group2;
import app.access2.GroupElement;
import app.cache3.CacheContents;
import app.element.UserElement;
import app.messages2.KeyRelationsMessage;
import services.ServiceLocator;
import app.transaction3.TransactionElements;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class GroupSetupTransaction extends AbstractTransaction {
    ElementKey groupKey;
    /**
     * Must be non-null for getExtraKeys and perform; the keyed constructor starts it empty, while
     * the no-argument one leaves it null.
     */
    ArrayList memberKeys;
    /**
     * Never assigned in this class; perform treats null as nothing to remove.
     */
    ArrayList removedKeys;

    /**
     * Set only when perform removes an actual member, or when read back in getSizeHint; otherwise
     * null.
     */
    private KeyRelationsMessage changes;

    public GroupSetupTransaction()   {
    }

    public GroupSetupTransaction(ElementKey groupKey) {
        super(ServiceLocator.getSessionContext());
        this.groupKey = groupKey;
        this.memberKeys = new ArrayList();
    }

    @Override
    protected KeyRelationsMessage getCommitHook() {
        return changes;
    }

    @Override
    public void addTargetFinders(ArrayList list) {
        super.addTargetFinders(list);
        // Runs after the base class's finders and adds a DeletedElementCollector bound to this
        // transaction.
        list.add(new DeletedElementCollector(this));
    }

    @Override
    protected void publishTo(MetaElement[] copy, MetaElement[] meta, EventManager eventManager) {
        super.publishTo(copy, meta, eventManager);
        try {
            // The group is looked up in the first copy's store. It is marked not ready, and
            // without a key tree its Group2 has its current cleared. An ElementException skips
            // this and is swallowed, so publishing itself still counts as done. findElement throws
            // it without declaring it.
            if (false) {
                throw (ElementException) null;
            }
            GroupElement cmd = (GroupElement) copy[0].getCryptoContext().findElement(new KeyKey(groupKey));
            cmd.clearReady();
            if (!cmd.hasKeyTree()) {
                ((Group2) cmd.getCryptoContext().findElement(cmd.getKeyKey2())).clearCurrent();
            }
        } catch (ElementException e) {
        }
    }

    @Override
    protected synchronized void onCommit(CacheContents cache, IdentityRelationMessage message) {
        super.onCommit(cache, message);
        // Eviction happens for every group; the refresh below applies only to public groups.
        ServiceLocator.getElementServer().evict(new KeyKey(groupKey));
        if (!groupKey.isPublicGroup()) return;
        try {
            // the calls below throw ElementException without declaring it
            if (false) {
                throw (ElementException) null;
            }
            // The session context is the group handed to the refresh, and its owner is the user
            // whose public groups get rewritten from that group's keys with invites.
            app.element.GroupElement cmd = ServiceLocator.getSessionContext();
            UserElement ownerUser = cmd.getOwner();
            new RelationRefreshTransaction(cmd, ownerUser).enlist();
        } catch (ElementException e) {
        }
    }

    @Override
    public ElementKey[] getExtraKeys() {
        // Every entry must be an ElementKey, or toArray throws ArrayStoreException.
        return (ElementKey[]) memberKeys.toArray(new ElementKey[memberKeys.size()]);
    }

    @Override
    protected void perform(TransactionElements data) {
        // Expects the first own element to be an app.element GroupElement, a different type from
        // the app.access2 one used elsewhere in these files.
        app.element.GroupElement group = (app.element.GroupElement) data.getOwnElements()[0];
        group.removeInvitations(groupKey);
        group.getAccessList().removeKey(groupKey);
        if (group.getAccessControlState() != null) {
            // Removals run before additions, so a key listed in both removedKeys and memberKeys is
            // removed and then added back.
            group.getAccessControlState().remove(groupKey);
            if (removedKeys != null) {
                for (Iterator it = removedKeys.iterator(); it.hasNext();) {
                    group.getAccessControlState().remove((ElementKey) it.next());
                }
            }
            for (Iterator it = memberKeys.iterator(); it.hasNext();) {
                // Each member gets a fresh ElementEntry built from the group's symmetric key and
                // subscriber.
                group.getAccessControlState().add(new app.element4.ElementEntry(group.getSymmetricKey(), group.getSubscriber(), (ElementKey) it.next()), true);
            }
        }
        // A null result means groupKey was not a member. The cleanup above still stands, but
        // changes stays null, so nothing is committed through the hook.
        if (group.removeMember(groupKey) == null) return;
        changes = new KeyRelationsMessage(group.getSubscriber());
        // The relation links the target key to the removed group key under the subscriber, and the
        // subscriber declines it before it is added.
        ElementRelation removal = new ElementRelation(getTargetKey(), groupKey, group.getSubscriber());
        removal.decline2(group.getSubscriber(), null);
        changes.addRelation(removal);
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        byte fields = 0;
        // Only changes and groupKey are written; memberKeys and removedKeys are not part of the
        // serialized body.
        int back = reserveFieldCount(buffer);
        if (changes != null) {
            fields++;
            int pos = beginField(buffer, -1420601579);
            changes.toBytes(buffer);
            endField(buffer, pos);
        }
        if (groupKey != null) {
            fields++;
            int pos = beginField(buffer, 506342240);
            groupKey.toBytes(buffer);
            endField(buffer, pos);
        }
        writeFieldCount(buffer, fields, back, size);
        return size + 1;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);
        byte fields = buffer.get();
        for (int i = 0; i < fields; i++) {
            int type = BufferCodec.readSerialized(buffer);
            int id = buffer.getInt();
            int back = buffer.position();
            // Ids are matched regardless of order. The changes id is the same one
            // ConfirmMembersTransaction and InviteMembersTransaction use for their relations
            // message.
            switch (id) {
                case -1420601579:
                    changes = (KeyRelationsMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                    break;
                case 506342240:
                    groupKey = ElementKey.createFromData(buffer);
                    break;
                default:
                    readUnknownField(buffer, type, id, size);
            }
            skipToFieldEnd(buffer, back, type, id);
        }
        return size + 1;
    }

    @Override
    public short getType() {
        return 140;
    }
}
