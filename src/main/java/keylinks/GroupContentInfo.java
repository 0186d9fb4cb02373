package keylinks;

import cipher.EncryptedKey;
import cipher.SymmetricKey;

import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import crypto2.PublicKey;
import crypto2.SealedPayload;

import app.element.GroupElement;

import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Key information of a group (account) element: the group key wrapped under the key derived
 * from the account's password (the domain; UserCreationTransaction passes the user name as the
 * password and the password as the domain), and the group's named meta values, each encrypted
 * under the group key. A group has no parent, so the parent links of the other nodes are not
 * possible here.
 */
public class GroupContentInfo extends KeyLinks {

    private EncryptedKey passwordLink;
    /** name -> value encrypted under the group key */
    private TreeMap meta = new TreeMap();
    private transient SymmetricKey decryptedKey;

    public GroupContentInfo(String password, String domain, SymmetricKey groupKey) {
        this.passwordLink = new EncryptedKey(SymmetricKey.fromPassword("", domain, (byte) 1), groupKey);
        this.decryptedKey = groupKey;
    }

    public GroupContentInfo() {
        super();
    }

    /** The group key, known once unlocked or created here; null before */
    public SymmetricKey getDecryptedKey() {
        return decryptedKey;
    }

    /**
     * Takes the group key of an unlocked group.
     */
    public synchronized void unlock(GroupElement group, SymmetricKey key) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        if (key == null) {
            throw new ElementUndecryptableException(group);
        }
        this.decryptedKey = key;
    }

    /**
     * Unlocks the group with the group key known here; without it the group's password is
     * needed and the group stays locked.
     */
    public void unlockWithElement(GroupElement group) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        if (decryptedKey == null) {
            throw new ElementUndecryptableException(group, true);
        }
        try {
            group.unlock(decryptedKey);
        } catch (com.lanladex.common.compiler.serialization.UnlockFailedException e) {
            throw new ElementUndecryptableException(group, e);
        }
    }

    /** Stores a meta value encrypted under the given (group) key */
    public synchronized void putMeta(String name, String value, SymmetricKey key) {
        ByteBuffer plain = ByteBuffer.allocate(BufferCodec.utf16StringSize(value) + 8);
        BufferCodec.writeUtf16String(value, plain);
        plain.flip();
        ByteBuffer enc = key.encrypt(plain);
        byte[] bytes = new byte[enc.remaining()];
        enc.get(bytes);
        meta.put(name, bytes);
    }

    /**
     * Stores a meta value under the group key, taking the key from the group where needed; a group
     * read from the server (a login) has none, and the password given opens the group key that the
     * constructor wrapped under it.
     */
    public void putEncryptedMeta(GroupElement group, String name, String value) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        if (decryptedKey == null) {
            SymmetricKey key = group.getSymmetricKey();
            if (key == null && passwordLink != null) {
                try {
                    // the name is left out: a login names the account by its email or its name
                    key = passwordLink.decryptKey(SymmetricKey.fromPassword("", value, (byte) 1));
                } catch (KeyVersionException e) {
                    throw new ElementUndecryptableException(group, e);
                }
            }
            unlock(group, key);
        }
        putMeta(name, value, decryptedKey);
    }

    @Override
    public void verifyLinks(SymmetricKey key, KeyLinks parent) throws KeyLinksException {
        if (decryptedKey != null && !decryptedKey.equals(key)) {
            throw new KeyLinksException("Group key does not match");
        }
    }

    @Override
    public SymmetricKey ratchetKey(KeyLinks parent, SymmetricKey key) {
        throw new NotPossibleException();
    }

    @Override
    public void unlockFromParent(MetaElement element, KeyLinks parent) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        throw new NotPossibleException();
    }

    @Override
    public void setMeta(PublicKey publicKey) {
        throw new NotPossibleException();
    }

    @Override
    public SealedPayload getMeta() {
        return null;
    }

    @Override
    public void clearMeta() {
        throw new NotPossibleException();
    }

    @Override
    public void relinkKeys(SymmetricKey key, SymmetricKey filesKey, SymmetricKey parentPowerKey, SymmetricKey parentMetaKey) {
        throw new NotPossibleException();
    }

    @Override
    public void setLinkKeys(SymmetricKey key, SymmetricKey filesKey, SymmetricKey parentKey) {
        throw new NotPossibleException();
    }

    /** The group key opens what lies below the group */
    @Override
    public SymmetricKey getPowerKey() {
        return decryptedKey;
    }

    @Override
    public SymmetricKey getMetaKey() {
        return decryptedKey;
    }

    @Override
    public SymmetricKey getParentMetaKey() {
        throw new NotPossibleException();
    }

    @Override
    public boolean hasWriteKeys() {
        return passwordLink != null;
    }

    @Override
    public short getType() {
        return 57;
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
                case 566827317:
                    passwordLink = EncryptedKey.fromBytes(data);
                    break;
                case 3347973:
                    int n = BufferCodec.readCompactInt(data);
                    meta = new TreeMap();
                    for (int k = 0; k < n; k++) {
                        String name = BufferCodec.readUtf16String(data);
                        byte[] bytes = new byte[BufferCodec.readCompactInt(data)];
                        data.get(bytes);
                        meta.put(name, bytes);
                    }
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
        if (passwordLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, 566827317);
            passwordLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (!meta.isEmpty()) {
            blocks++;
            int sPos = reserveLengthField(data, 3347973);
            BufferCodec.writeCompactInt(meta.size(), data);
            for (Iterator it = meta.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                BufferCodec.writeUtf16String((String) e.getKey(), data);
                byte[] bytes = (byte[]) e.getValue();
                BufferCodec.writeCompactInt(bytes.length, data);
                data.put(bytes);
            }
            patchLength(data, sPos);
        }
        writeBlocks(data, blocks, countPos, position);
        return position + 1;
    }
}
