/*
 * Removes member keys from a group and rotates its owner key. perform expects the own elements in
 * this order: group element, group, then folders. It makes sure the owner entry is current,
 * unlocks the group element through the folders, re-encrypts its key tree under the next owner key
 * version, removes the keys, and verifies access again. collectTargets adds one target per removed
 * key. The member keys are the one field this class writes to and reads from the serialized body.
 */
package app.transaction2;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.ArrayTools;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.MultipleElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.ArrayElementFinder;
import com.lanladex.domain.meta.transactions.helper.FallbackElementFinder;
import com.lanladex.domain.meta.transactions.targetfinder.KeyedTargetFinder;
import com.lanladex.domain.meta.transactions.targetfinder.SingleKeyTargetFinder;
import keylinks.ReadOnlyKeyLinks;
import app.ops.ReadOnlyOp;
import app.access2.Group2;
import app.access2.GroupElement;
import app.element.FolderElement2;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import cipher.SymmetricKey;
import services.ServiceLocator;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;

public class RemoveMembersTransaction extends ReadOnlyOp {

    private ElementKey[] memberKeys;
    private ElementKey folderKey;

    @Override
    protected void addTargetFinders (final ArrayList targetFinders) {
        super.addTargetFinders (targetFinders);
        // Both finders look up folderKey, so it must be set before targets are collected.
        targetFinders.add (new KeyedTargetFinder (this.folderKey));
        targetFinders.add (new SingleKeyTargetFinder (this.folderKey, true, ElementTypeGroups.typeGroupD));
    }

    @Override
    protected void perform (final TransactionElements transactionElements) throws ElementUndecryptableException, MultipleElementException, NullKeyElementException, TransactionExecutionException {
        try {
            // lets the KeyLinksException catch below compile; it is thrown without being declared
            if (false) {
                throw (KeyLinksException) null;
            }
            final MetaElement[] elements = transactionElements.getOwnElements();
            final GroupElement ge = (GroupElement) elements[0];
            final Group2 ga = (Group2) elements[1];
            // Everything after the first two elements is copied as folders, so five own elements
            // give three folders; with fewer than two, the casts above already fail.
            final FolderElement2[] fe = (FolderElement2[]) ArrayTools.copyRange (elements, 2, new FolderElement2[elements.length - 2]);

            // If the owner entry is not current, one unlock attempt is made with the session
            // context; if it is still not current, the transaction fails and names the group's
            // label.
            if (!ga.isOwnerCurrent()) {
                ga.unlockWithElement (ServiceLocator.getSessionContext());
                if (!ga.isOwnerCurrent()) {throw new TransactionExecutionException ("Could not remove a member from " + ge.getLabel());}
            }
            final ArrayElementFinder fallback = new ArrayElementFinder (fe);
            // The next key version is derived before anything changes, so re-encryption and
            // removal use the same key.
            final SymmetricKey newKey = ga.getCurrentEntry().getOwnerKey().nextVersion();
            // The fallback finder searches the collected folders; the group element is unlocked
            // through it before its key tree is re-encrypted.
            ge.unlockFrom (new FallbackElementFinder (fallback, ge.getCryptoContext()));

            // Reads the current owner key as the old key before removeKeys runs and receives
            // newKey.
            ge.getKeyTree().reencryptAll (ga.getCurrentEntry().getOwnerKey(), newKey);

            ga.removeKeys (this.memberKeys, newKey);

            // Clears the ready state, then checks access again with a new fallback finder and
            // read-only key links over the owner key as it is after removal.
            ge.clearReady();
            ge.verifyAccess (new FallbackElementFinder (fallback, ge.getCryptoContext()), null, new ReadOnlyKeyLinks (ga.getCurrentEntry().getOwnerKey()));
        } catch (final KeyVersionException e) {throw new TransactionExecutionException (e);} catch (final KeyLinksException e) {throw new TransactionExecutionException (e);}
    }

    @Override
    protected Collection collectTargets (final MetaElement[] elements) {
        final Collection targets = super.collectTargets (elements);
        // memberKeys must be non-null here; each key adds one KeyKey target, so three keys add
        // three.
        for (final ElementKey key : this.memberKeys) {
            targets.add (new KeyKey (key));
        }
        return targets;
    }

    @Override
    public short getType() {return 133;}

    @Override
    public int getSizeHint (final ByteBuffer buffer) {
        int size = super.getSizeHint (buffer);
        final byte fieldCount = buffer.get();
        for (int i = 0; i < fieldCount; ++i) {
            final int blockSize = BufferCodec.readLength (buffer);
            final int fieldID = buffer.getInt();
            final int blockStart = buffer.position();
            switch (fieldID) {
                // Member-keys field: a count, then that many keys read in order; this ID must
                // match the one getBodySize writes.
                case 0x44245B12: {
                    final int len = BufferCodec.readCount (buffer);
                    this.memberKeys = new ElementKey[len];
                    for (int k = 0; k < len; ++k) {
                        final ElementKey element = ElementKey.createFromData (buffer);
                        this.memberKeys[k] = element;
                    }
                    break;
                }
                default: {
                    // Field IDs this class does not know go to addBlock.
                    this.addBlock (buffer, blockSize, fieldID, size);
                    break;
                }
            }
            // readBlock is called for every field, known or not, with the block's start and
            // declared size.
            this.readBlock (buffer, blockStart, blockSize, fieldID);
        }
        // Adds one byte for the field count.
        return size + 1;
    }

    @Override
    public int getBodySize (final ByteBuffer buffer) {
        int size = super.getBodySize (buffer);
        byte fieldCount = 0;
        final int fieldCountPos = this.reserveByte (buffer);
        // A null member list writes no field, so fieldCount stays 0 and reading leaves memberKeys
        // as it was.
        if (this.memberKeys != null) {
            ++fieldCount;
            // Reserves the length slot for this field, and patchLength fills it once the count and
            // keys are written; two keys give one field holding count 2 and both keys.
            final int fieldSizePos = this.reserveLengthField (buffer, 0x44245B12);
            BufferCodec.writeCount (this.memberKeys.length, buffer);
            for (final ElementKey element : this.memberKeys) {
                element.toBytes (buffer);
            }
            this.patchLength (buffer, fieldSizePos);
        }
        // writeBlocks receives the final count together with the position reserved for it.
        this.writeBlocks (buffer, fieldCount, fieldCountPos, size);
        return size + 1;
    }
}
