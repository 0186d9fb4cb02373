/*
 * A removal from a set, built on RemoveFromSetTransaction, that is neither transactional nor
 * recorded and whose single target is the key from getKey2. Besides the inherited target finders
 * it adds a PermissionTargetFinder that starts at ownerKey, skims, is limited to typeGroupD and
 * passes each file element it meets to the cache hook. Access is signed with the session signature
 * and demands no write-access types, and the wire format adds only a count byte plus inherited
 * blocks.
 */
package app.permission;

import app.ops.RemoveFromSetTransaction;
import app.protocol.SignedMessage;
import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;
import services.ServiceLocator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class DirectoryAccessTransaction extends RemoveFromSetTransaction {

    @Override
    protected boolean isTransactional() {
        return false;
    }

    @Override
    protected boolean shouldRecord() {
        return false;
    }

    /**
     * Calling super first keeps the inherited finders ahead of the permission finder, which is
     * appended last.
     */
    @Override
    protected void addTargetFinders(ArrayList list) {
        super.addTargetFinders(list);
        list.add(new PermissionTargetFinder(this, this.ownerKey, true, ElementTypeGroups.typeGroupD));
    }

    /**
     * Ignores the given elements: the result always holds exactly one KeyKey built from getKey2().
     */
    @Override
    protected Collection collectTargets(MetaElement[] elements) {
        ArrayList targets = new ArrayList();
        targets.add(new KeyKey(this.getKey2()));
        return targets;
    }

    @Override
    protected EWriteAccessType[] getRequiredAccessTypes(MetaElement[] elements) {
        return new EWriteAccessType[0];
    }

    /**
     * Signs with the session's current signature, whatever the own and created elements are.
     */
    @Override
    protected SignedMessage verifyAccess(MetaElement[] ownElements, MetaElement[] createdElements) {
        return new SignedResult(ServiceLocator.getSessionContext().getSignature());
    }

    @Override
    public short getType() {
        return 0x9f;
    }

    public DirectoryAccessTransaction() {
        super();
    }

    /**
     * Returns one byte more than the base size, for the field count read here; each field goes
     * through addBlock and readBlock.
     */
    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            int fieldType = BufferCodec.readSerialized(buffer);
            int fieldId = buffer.getInt();
            int position = buffer.position();
            this.addBlock(buffer, fieldType, fieldId, size);
            this.readBlock(buffer, position, fieldType, fieldId);
        }
        return size + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);
        int countPosition = this.reserveByte(buffer);
        byte count = 0;
        this.writeBlocks(buffer, count, countPosition, size);
        return size + 1;
    }

}
