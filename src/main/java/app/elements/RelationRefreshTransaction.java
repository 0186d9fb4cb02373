/*
 * Rewrites a user's public groups from a group element's keys with invites; GroupSetupTransaction
 * enlists it after committing a public-group change. It serializes no fields of its own.
 */
package app.elements;

import app.element.GroupElement;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class RelationRefreshTransaction extends AbstractTransaction {
    public RelationRefreshTransaction() {
    }

    public RelationRefreshTransaction(GroupElement group, UserElement user) {
        // The group is passed before the user, and perform reads its own elements back in that
        // same order.
        super(group, user);
    }

    @Override
    protected void perform(TransactionElements data) {
        MetaElement[] changed = data.getOwnElements();
        GroupElement group = (GroupElement) changed[0];
        UserElement user = (UserElement) changed[1];
        // The user's whole list is replaced with the group's current keys with invites.
        user.setPublicGroups(group.getKeysWithInvites());
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        byte fields = 0;
        int back = reserveFieldCount(buffer);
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
            // With no ids of its own, every field found is handed to readUnknownField.
            readUnknownField(buffer, type, id, size);
            skipToFieldEnd(buffer, back, type, id);
        }
        return size + 1;
    }

    @Override
    public short getType() {
        return 214;
    }
}
