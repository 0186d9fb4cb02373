package keylinks;

import cipher.EncryptedKey;
import cipher.SymmetricKey;
import crypto2.SealedPayload;

import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

/**
 * Key links of a machine's backup folder: a folder node that also wraps its power key under the
 * backup client's access key, so that the machine can open its folder on its own.
 */
public class KeyLinksEntry extends FolderKeyLinks {

    private EncryptedKey accessLink;

    /**
     * @param accessKey the backup client's access key
     * @param parentPowerKey the power key of the parent (backup) folder
     * @param key the folder's own key
     * @param secondaryKey the parent's secondary key, shared with this folder; may be null
     */
    public KeyLinksEntry(SymmetricKey accessKey, SymmetricKey parentPowerKey, SymmetricKey key, SymmetricKey secondaryKey) {
        super(parentPowerKey, key, false);
        if (secondaryKey != null) {
            setSecondaryKey(secondaryKey);
        }
        setAccessKey(accessKey);
    }

    public KeyLinksEntry() {
        super();
    }

    /** Wraps the power key under the given access key; the power key must be known. */
    public void setAccessKey(SymmetricKey accessKey) {
        this.accessLink = accessKey == null ? null : new EncryptedKey(accessKey, getPowerKey());
    }

    /** The power key opened with the access key; throws on a key of another version. */
    public SymmetricKey openPowerKey(SymmetricKey accessKey) throws KeyVersionException {
        return accessLink == null ? null : accessLink.decryptKey(accessKey);
    }

    /** A backup folder has no sealed meta (hasMeta is false), so there is none to give. */
    @Override
    public SealedPayload getMeta() {
        return null;
    }

    @Override
    public short getType() {
        return 56;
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
                case -1142257794:
                    accessLink = EncryptedKey.fromBytes(data);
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
        int countPos = reserveByte(data);
        if (accessLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, -1142257794);
            accessLink.toBytes(data);
            patchLength(data, sPos);
        }
        writeBlocks(data, blocks, countPos, position);
        return position + 1;
    }
}
