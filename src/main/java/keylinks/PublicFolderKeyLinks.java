/*
 * Adds three ways into the folder key chain. parentMetaLink wraps the parent's meta key under this
 * folder's meta key. A sealed meta payload holds the power key for whoever has the matching
 * private key. publicKey is a stored copy of the power key, so unlockAsPublic needs no other key.
 * Both unlock paths end in unlockWithPowerKey, and the overrides rebuild these extras after the
 * superclass has changed its keys. This class's block group is serialized after the superclass's,
 * and deserialize reads them in that same order.
 */
package keylinks;

import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.security.KeyLinksException;
import cipher.EncryptedKey;
import cipher.SymmetricKey;
import crypto2.PrivateKey;
import crypto2.PublicKey;
import crypto2.SealedPayload;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.PublicKeyNotFoundRuntimeException;

import java.nio.ByteBuffer;

public class PublicFolderKeyLinks extends FolderKeyLinks {

    private SealedPayload meta;
    private SymmetricKey publicKey;
    private EncryptedKey parentMetaLink;

    /**
     * Passing false leaves publicFolderKey unset; public access here goes through publicKey.
     * parentMetaLink uses the meta key that the superclass has just generated.
     */
    public PublicFolderKeyLinks(SymmetricKey parentKey, SymmetricKey key, SymmetricKey parentMetaKey) {
        super(parentKey, key, false);
        parentMetaLink = new EncryptedKey(getMetaKey(), parentMetaKey);
    }

    @Override
    protected void relinkToParent(SymmetricKey key, KeyLinks parent) throws KeyLinksException {
        super.relinkToParent(key, parent);
        // The parent must support getMetaKey, which ReadOnlyKeyLinks does not.
        parentMetaLink.checkVersions(getMetaKey(), parent.getMetaKey());
    }

    @Override
    public void verifyLinks(SymmetricKey key, KeyLinks parent) throws KeyLinksException {

        try {

            super.verifyLinks(key, parent);
            // This runs after the superclass's full chain check and confirms that this folder's
            // meta key opens parentMetaLink to the parent's current meta key.
            SymmetricKey linkedMetaKey = parentMetaLink.decryptKey(getMetaKey());
            checkKeyMatch(linkedMetaKey, parent.getMetaKey(), "ParentMetaLink");
        } catch (KeyVersionException ex) {
            throw new KeyLinksException(ex);
        }
    }

    @Override
    public synchronized void unlockWithMeta(MetaElement owner, PrivateKey privateKey) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        if (hasMeta()) {
            try {
                SymmetricKey powerKey = meta.decrypt(privateKey);
                unlockWithPowerKey(owner, powerKey);
            } catch (KeyVersionException ex) {
                throw new ElementUndecryptableException(owner);
            }
        } else {
            throw new ElementUndecryptableException(owner);
        }
    }

    public synchronized void unlockAsPublic(MetaElement element) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        // A folder that is not public throws a runtime exception here instead of
        // ElementUndecryptableException.
        if (isPublic()) {
            unlockWithPowerKey(element, this.publicKey);
        } else {
            throw new PublicKeyNotFoundRuntimeException();
        }
    }

    @Override
    public void rotatePowerKey(SymmetricKey metaKey, KeyLinks parent) {
        // super.rotatePowerKey already calls this class's rotateMetaKey, which rebuilds
        // parentMetaLink. After that, the sealed payload and publicKey are updated to carry the
        // new power key.
        super.rotatePowerKey(metaKey, parent);
        if (hasMeta()) {
            this.meta = this.meta.withPayload(getPowerKey());
        }
        if (this.publicKey != null) {
            this.publicKey = getPowerKey();
        }
    }

    @Override
    public void setMeta(PublicKey publicKey) {
        this.meta = new SealedPayload(publicKey, getPowerKey());
    }

    public SymmetricKey getParentMetaKey() throws KeyVersionException {
        // Returns null while the meta key is unknown, as it is after deserialize and before any
        // unlock.
        return getMetaKey() == null ? null : parentMetaLink.decryptKey(getMetaKey());
    }

    public void relinkKeys(SymmetricKey fileKey, SymmetricKey filesKey, SymmetricKey parentPowerKey, SymmetricKey parentMetaKey) {
        super.relinkKeys(fileKey, filesKey, parentPowerKey, parentMetaKey);
        this.parentMetaLink = new EncryptedKey(getMetaKey(), parentMetaKey);
    }

    public void rotateMetaKey(SymmetricKey oldKey, KeyLinks parent) {
        super.rotateMetaKey(oldKey, parent);
        this.parentMetaLink = new EncryptedKey(getMetaKey(), parent.getMetaKey());
    }

    public boolean hasMeta() {
        if (meta != null) {
            return true;
        }
        return false;
    }

    public SealedPayload getMeta() {
        return meta;
    }

    public SealedPayload createMeta(PublicKey publicKey) {
        this.meta = new SealedPayload(publicKey, getPowerKey());
        return meta;
    }

    public void clearMeta() {
        this.meta = null;
    }

    public boolean isPublic() {
        if ((this.publicKey != null)) {
            return true;
        }
        return false;
    }

    /**
     * Making the folder public stores the current power key, and rotatePowerKey replaces that copy
     * when the power key changes.
     */
    public void setPublic(boolean publicFolder) {
        assert (getPowerKey() != null);

        if (publicFolder) {
            this.publicKey = getPowerKey();
        } else {
            this.publicKey = null;
        }
    }

    public short getType() {
        return 53;
    }

    public PublicFolderKeyLinks() {
        super();
    }

    @Override
    public int deserialize(ByteBuffer data) {
        int position = super.deserialize(data);
        byte count = data.get();
        for (int i = 0; i < count; i++) {
            int blockSize = BufferCodec.readSerialized(data);
            int type = data.getInt();
            int realPos = data.position();
            switch (type) {
                case -1858595439:
                    publicKey = SymmetricKey.fromBytes(data);
                    break;
                case -264423066:
                    parentMetaLink = EncryptedKey.fromBytes(data);
                    break;
                case 1062621103:
                    meta = SealedPayload.fromBytes(data);
                    break;
                default:
                    addBlock(data, blockSize, type, position);
                    break;

            }
            readBlock(data, realPos, blockSize, type);
        }
        return position + 1;

    }

    @Override
    public int serialize(ByteBuffer data) {
        int position = super.serialize(data);

        byte blocks = 0;
        // This group holds at most three blocks.
        int countPos = reserveByte(data);
        if (meta != null) {
            blocks++;
            int sPos = reserveLengthField(data, 1062621103);
            meta.toBytes(data);
            patchLength(data, sPos);
        }
        if (parentMetaLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, -264423066);
            parentMetaLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (publicKey != null) {
            blocks++;
            int sPos = reserveLengthField(data, -1858595439);
            publicKey.toBytes(data);
            patchLength(data, sPos);
        }
      
        writeBlocks(data, blocks, countPos, position);
        return position + 1;
    }
}
