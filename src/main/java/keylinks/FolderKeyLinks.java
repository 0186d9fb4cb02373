/*
 * Keeps a folder's keys as a chain of wrapped keys. The parent's power key wraps this folder's
 * power key; the power key wraps the files, meta and secondary keys; and the meta key wraps the
 * folder key. Unlocking walks down the chain from the parent's power key, the password link or a
 * given power key. The decrypted keys go into the transient fields only after the owner element
 * has been unlocked. Child folders open their powerLink with getPowerKey and child files open
 * their parentLink with getFilesKey, so both need this instance unlocked or newly constructed.
 * Rotation replaces a key with its next version and rebuilds every link that touches it, and
 * verifyLinks decrypts the whole chain again to compare it with the held keys.
 */
package keylinks;

import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.compiler.serialization.UnlockFailedException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.security.KeyLinksException;
import cipher.EncryptedKey;
import cipher.EncryptedPassword;
import cipher.SymmetricKey;
import cipher.UserPassword;
import crypto2.PrivateKey;
import crypto2.PublicKey;
import crypto2.SealedPayload;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import java.nio.ByteBuffer;

public class FolderKeyLinks extends KeyLinks {

    private EncryptedKey powerLink;
    private EncryptedKey filesLink;
    private EncryptedKey metaLink;
    private EncryptedKey secondaryLink;
    private EncryptedKey folderLink;
    /**
     * Wraps the power key either under a parent meta key or under the password's own key,
     * depending on the first argument to setPasswordKey.
     */
    private EncryptedKey passwordLink;
    private EncryptedPassword passwordKeys;
    /**
     * This field is not transient and serialize writes it, so when it is set the folder key is
     * stored unwrapped.
     */
    private SymmetricKey publicFolderKey;
    /**
     * These counters change only during rotation: rotateMetaKey raises metaKeyVersion, and
     * rotatePowerKey raises powerKeyVersion while leaving metaKeyVersion as it was.
     */
    private int metaKeyVersion = 0;
    private int powerKeyVersion = 0;
    /**
     * The transient keys are filled only by the constructor, the unlock methods and rotation;
     * after the no-argument constructor and deserialize they stay null until an unlock succeeds.
     */
    private transient SymmetricKey powerKey;
    private transient SymmetricKey metaKey;
    private transient SymmetricKey filesKey;
    /**
     * rotatePowerKey sets this flag and rotateFilesKey clears it; the flag is serialized, unlike
     * the keys.
     */
    private boolean filesKeyRotated;
    private transient SymmetricKey secondaryKey;

    /**
     * Generates new power, files and meta keys and links them: parentKey wraps the power key, the
     * power key wraps the files and meta keys, and the meta key wraps key. The non-null check on
     * parentKey runs only when assertions are enabled.
     */
    public FolderKeyLinks(SymmetricKey parentKey, SymmetricKey key, boolean isPublic) {
        assert (parentKey != null);

        metaKey = SymmetricKey.newDefaultKey();
        powerKey = SymmetricKey.newDefaultKey();
        filesKey = SymmetricKey.newDefaultKey();
        filesKeyRotated = false;
        
        powerLink = new EncryptedKey(parentKey, this.powerKey);
        filesLink = new EncryptedKey(this.powerKey, this.filesKey);
        metaLink = new EncryptedKey(this.powerKey, this.metaKey);
        folderLink = new EncryptedKey(this.metaKey, key);

        if (isPublic) {
            this.publicFolderKey = key;
        }
    }

    /**
     * Walks the chain without touching any field: parentKey opens powerLink to the power key, that
     * opens metaLink to the meta key, and that opens folderLink to the folder key.
     */
    public SymmetricKey deriveFolderKey(SymmetricKey parentKey) throws KeyVersionException {
        SymmetricKey powerKey = powerLink.decryptKey(parentKey);
        SymmetricKey metaKey = metaLink.decryptKey(powerKey);
        return folderLink.decryptKey(metaKey);
    }

    /**
     * A non-null key is wrapped under the current power key, so powerKey must already be set. With
     * null, both the link and the key are removed.
     */
    public void setSecondaryKey(SymmetricKey secondaryKey) {
        if (secondaryKey == null) {
            assert (secondaryLink == null);
            this.secondaryLink = null;
            this.secondaryKey = null;
        } else {
            this.secondaryKey = secondaryKey;
            this.secondaryLink = new EncryptedKey(this.powerKey, secondaryKey);
        }
    }

    public SymmetricKey getSecondaryKey() {
        return this.secondaryKey;
    }

    /**
     * Checks the versions of each link against the keys it joins, using the parent's power key for
     * powerLink. If a password link exists, the decrypted password's own key must open it to the
     * current power key. This holds when setPasswordKey was called with a null parent meta key, as
     * rotatePowerKey does.
     */
    protected void relinkToParent(SymmetricKey folderKey, KeyLinks parent) throws KeyLinksException {
        folderLink.checkVersions(metaKey, folderKey);
        powerLink.checkVersions(parent.getPowerKey(), this.powerKey);
        filesLink.checkVersions(this.powerKey, this.filesKey);
        metaLink.checkVersions(this.powerKey, this.metaKey);
        if (passwordLink != null) {
            if (!matchesPassword(getPasswordKeys().getKey()))
                throw new KeyLinksException("Passwordkey did not match: " + getPasswordKeys());
        }
    }

    public boolean hasPasswordKeys() {
        if (this.passwordKeys != null) {
            return true;
        }
        return false;
    }

    /**
     * With a non-null password, both new values depend on the current power key, so it must be
     * set. A null parentMetaKey makes the password's own key the wrapping key.
     */
    public void setPasswordKey(SymmetricKey parentMetaKey, UserPassword password) {
        if (password == null) {
            this.passwordKeys = null;
            this.passwordLink = null;
        } else {
            this.passwordKeys = new EncryptedPassword(this.powerKey, password);
            this.passwordLink = new EncryptedKey(parentMetaKey == null ? password.getKey() : parentMetaKey, this.powerKey);
        }
    }

    public UserPassword getPasswordKeys() {
        if (this.passwordKeys != null && this.powerKey != null) {
            return this.passwordKeys.decryptPassword(this.powerKey);
        }
        return null;
    }

    /**
     * Returns false instead of throwing when there is no link or the key version does not match;
     * it returns true only when the decrypted key equals the held power key.
     */
    public boolean matchesPassword(SymmetricKey key) {
        if (passwordLink == null) {
            return false;
        }
        try {
            SymmetricKey decryptedKey = this.passwordLink.decryptKey(key);
            return decryptedKey.equals(this.powerKey);
        } catch (KeyVersionException ex) {
            return false;
        }
    }

    /**
     * The chain is decrypted again from the parent's power key, and each level is compared with
     * the key held here, so the instance must be unlocked or newly constructed before
     * verification. The version checks in relinkToParent run first.
     */
    @Override
    public void verifyLinks(SymmetricKey folderKey, KeyLinks parent) throws KeyLinksException {

        try {

            relinkToParent(folderKey, parent);

            //power Link
            SymmetricKey parentPowerKey = parent.getPowerKey();
            SymmetricKey linkedPowerKey = powerLink.decryptKey(parentPowerKey);
            checkKeyMatch(linkedPowerKey, powerKey, "PowerKey");
            //filesLink
            SymmetricKey linkedFilesKey = filesLink.decryptKey(linkedPowerKey);
            checkKeyMatch(linkedFilesKey, filesKey, "filesKey");

            SymmetricKey linkedMetaKey = metaLink.decryptKey(linkedPowerKey);
            checkKeyMatch(linkedMetaKey, metaKey, "metaKey");

            SymmetricKey linkedFolderKey = folderLink.decryptKey(linkedMetaKey);
            checkKeyMatch(folderKey, linkedFolderKey, "folderKey");

            if (publicFolderKey != null) {
                checkKeyMatch(publicFolderKey, linkedFolderKey, "publicfolderKey");
            }
        } catch (KeyVersionException ex) {
            throw new KeyLinksException(ex);
        }
    }

    protected void checkKeyMatch(SymmetricKey keyA, SymmetricKey keyB, String name) throws KeyLinksException {
        if (!keyA.equals(keyB)) {
            throw new KeyLinksException("Problem with " + name + " detected");
        }
    }

    public synchronized void unlockFromParent(MetaElement owner, KeyLinks parent) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        if (parent.getPowerKey() == null) {
            throw new ElementUndecryptableException(owner);
        }
        unlockWithParentKey(owner, parent.getPowerKey());
    }

    /**
     * Unlocks with the parent's power key; an element already unlocked with another key is passed
     * on as InvalidKeyButAlreadyUnlockedException.
     */
    public void unlock(MetaElement owner, SymmetricKey parentPowerKey) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        unlockWithParentKey(owner, parentPowerKey);
    }

    /**
     * parentMetaKey must be the key that setPasswordKey wrapped the power key under, and a
     * password link must exist.
     */
    public synchronized void unlockWithPassword(MetaElement owner, SymmetricKey parentMetaKey) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        try {
            SymmetricKey powerKey = passwordLink.decryptKey(parentMetaKey);
            unlockWithPowerKey(owner, powerKey);
        } catch (KeyVersionException ex) {
            throw new ElementUndecryptableException(owner, ex);
        }
    }

    public synchronized void unlockWithParentKey(MetaElement owner, SymmetricKey parentPowerKey) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        try {
            SymmetricKey powerKey = powerLink.decryptKey(parentPowerKey);
            unlockWithPowerKey(owner, powerKey);
        } catch (KeyVersionException ex) {
            throw new ElementUndecryptableException(owner, ex);
        }
    }

    @Override
    public void setMeta(PublicKey publicKey) {
        throw new NotPossibleException();
    }

    /**
     * The meta and files keys are both decrypted and the owner is unlocked before any field
     * changes, so if decryption or unlock fails the previous keys stay in place. The secondary key
     * is decrypted last, and only when a secondary link exists.
     */
    public synchronized void unlockWithPowerKey(MetaElement owner, SymmetricKey powerKey) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        //decrypt metaKey
        try {
            SymmetricKey metaKey = metaLink.decryptKey(powerKey);
            SymmetricKey filesKey = filesLink.decryptKey(powerKey);
            unlockWithMetaKey(owner, metaKey);
            //after everything is decrypted with the new values
            this.filesKey = filesKey;
            this.metaKey = metaKey;
            this.powerKey = powerKey;
            if (this.secondaryLink != null) {
                this.secondaryKey = this.secondaryLink.decryptKey(powerKey);
            }

        } catch (KeyVersionException ex) {
            throw new ElementUndecryptableException(owner, ex);
        }
    }

    public void unlockWithMeta(MetaElement owner, PrivateKey privateKey) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        throw new NotPossibleException();
    }

    public SymmetricKey getPublicFolderKey() {
        return publicFolderKey;
    }

    /**
     * The meta key is stored only after owner.unlock has accepted the folder key.
     */
    public synchronized void unlockWithMetaKey(MetaElement owner, SymmetricKey metaKey) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        try {
            owner.unlock(folderLink.decryptKey(metaKey));
            this.metaKey = metaKey;
        } catch (KeyVersionException ex) {
            throw new ElementUndecryptableException(owner, ex);
        } catch (UnlockFailedException ex) {
            throw new ElementUndecryptableException(owner, ex);
        }
    }

    public boolean isFilesKeyRotated() {
        return this.filesKeyRotated;
    }

    /**
     * Rewraps the next files key under the current power key and clears filesKeyRotated.
     */
    public void rotateFilesKey() {
        this.filesKey = this.filesKey.nextVersion();
        this.filesLink = new EncryptedKey(this.powerKey, this.filesKey);
        this.filesKeyRotated = false;
    }

    /**
     * The password has to be read before the power key changes, because getPasswordKeys decrypts
     * it with the current power key. After the step, powerLink and filesLink are rebuilt, the
     * password and secondary key are wrapped again under the new key, and rotateMetaKey rebuilds
     * metaLink; in a subclass, that call reaches the override.
     */
    public void rotatePowerKey(SymmetricKey metaKey, KeyLinks parent) {
        this.filesKeyRotated = true;

        //backup
        UserPassword pwdKeys = getPasswordKeys();
        //change keys
        this.powerKey = this.powerKey.nextVersion();
        // Example: with metaKeyVersion 3 and powerKeyVersion 1 before the call, the counters end
        // at 3 and 2.
        this.powerKeyVersion++;
        this.powerLink = new EncryptedKey(parent.getPowerKey(), this.powerKey);
        this.filesLink = new EncryptedKey(this.powerKey, this.filesKey);
        // re-link password keys under the new power key
        setPasswordKey(null, pwdKeys);
        // re-link secondary key under the new power key
        setSecondaryKey(this.secondaryKey);

        rotateMetaKey(metaKey, parent);
        this.metaKeyVersion--; // undo the increment made by rotateMetaKey

    }

    /**
     * currentKey is the folder key, wrapped again under the new meta key, and the new meta key is
     * in turn wrapped under the current power key.
     */
    public void rotateMetaKey(SymmetricKey currentKey, KeyLinks parent) {
        this.metaKey = this.metaKey.nextVersion();
        this.metaKeyVersion++;
        this.metaLink = new EncryptedKey(this.powerKey, this.metaKey);
        this.folderLink = new EncryptedKey(this.metaKey, currentKey);
        // assert currentKey equals publicFolderKey
        assert (this.publicFolderKey == null || currentKey.equals(publicFolderKey));
    }

    @Override
    public void relinkKeys(SymmetricKey fileKey, SymmetricKey filesKey, SymmetricKey parentPowerKey, SymmetricKey parentMetaKey) {
        this.powerLink = new EncryptedKey(filesKey, getPowerKey());
    }

    /**
     * Returns the next folder key, wrapped under the held meta key. publicFolderKey is updated
     * only when it is already set, so it keeps matching the folder key that rotateMetaKey's
     * assertion compares against.
     */
    public SymmetricKey ratchetKey(KeyLinks parent, SymmetricKey oldKey) {
        SymmetricKey newKey = oldKey.nextVersion();
        this.folderLink = new EncryptedKey(this.metaKey, newKey);
        this.filesLink = new EncryptedKey(this.powerKey, this.filesKey);
        if (publicFolderKey != null) {
            publicFolderKey = newKey;
        }
        return newKey;
    }

    @Override
    public void setLinkKeys(SymmetricKey key, SymmetricKey filesKey, SymmetricKey parentKey) {
    }

    public boolean hasMeta() {
        return false;
    }

    /**
     * hasMeta is dynamically dispatched, so a subclass that holds a sealed payload also counts as
     * having write keys.
     */
    public boolean hasWriteKeys() {
        if (hasMeta() || hasPasswordKeys()) {
            return true;
        }
        return false;
    }

    public SealedPayload createMeta(PublicKey publicKey) {
        throw new NotPossibleException();
    }

    public void clearMeta() {
        throw new NotPossibleException();
    }

    public SymmetricKey getParentMetaKey() throws KeyVersionException {
        throw new NotPossibleException();
    }

    public SealedPayload getMeta() {
        throw new NotPossibleException();
    }

    public SymmetricKey getPowerKey() {
        return powerKey;
    }

    public SymmetricKey getMetaKey() {
        return metaKey;
    }

    public SymmetricKey getFilesKey() {
        return filesKey;
    }

    @Override
    public short getType() {
        return 52;
    }

    public FolderKeyLinks() {
        super();
    }

    @Override
    public int deserialize(ByteBuffer data) {
        int position = super.deserialize(data);

        // Blocks with unknown tags go to addBlock. After the no-argument constructor, fields with
        // no block stay null, 0 or false.
        byte count = data.get();
        for (int i = 0; i < count; i++) {
            int blockSize = BufferCodec.readSerialized(data);
            int type = data.getInt();
            int realPos = data.position();
            switch (type) {
                case -1869423178:
                    powerKeyVersion = BufferCodec.readIntValue(data);
                    break;
                case -1703917251:
                    secondaryLink = EncryptedKey.fromBytes(data);
                    break;
                case -913540189:
                    publicFolderKey = SymmetricKey.fromBytes(data);
                    break;
                case -800289885:
                    passwordLink = EncryptedKey.fromBytes(data);
                    break;
                case -765072025:
                    folderLink = EncryptedKey.fromBytes(data);
                    break;
                case -478924206:
                    filesLink = EncryptedKey.fromBytes(data);
                    break;
                case 50314106:
                    powerLink = EncryptedKey.fromBytes(data);
                    break;
                case 477884490:
                    filesKeyRotated = BufferCodec.readBoolean(data);
                    break;
                case 547898096:
                    metaLink = EncryptedKey.fromBytes(data);
                    break;
                case 1472702597:
                    passwordKeys = EncryptedPassword.fromBytes(data);
                    break;
                case 1640138510:
                    metaKeyVersion = BufferCodec.readIntValue(data);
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
        {
            int sPos = reserveLengthField(data, 477884490);
            BufferCodec.putBoolean(this.filesKeyRotated, data);
            patchLength(data, sPos);
            blocks++;
        }
        if (folderLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, -765072025);
            folderLink.toBytes(data);
            patchLength(data, sPos);
        }

        if (powerLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, 50314106);
            powerLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (passwordLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, -800289885);
            passwordLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (filesLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, -478924206);
            filesLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (secondaryLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, -1703917251);
            secondaryLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (metaLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, 547898096);
            metaLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (passwordKeys != null) {
            blocks++;
            int sPos = reserveLengthField(data, 1472702597);
            passwordKeys.toBytes(data);
            patchLength(data, sPos);
        }
        if (publicFolderKey != null) {
            blocks++;
            int sPos = reserveLengthField(data, -913540189);
            publicFolderKey.toBytes(data);
            patchLength(data, sPos);
        }

        {
            blocks++;
            int sPos = reserveLengthField(data, 1640138510);
            BufferCodec.putInt(this.metaKeyVersion, data);
            patchLength(data, sPos);
        }
        {
            blocks++;
            int sPos = reserveLengthField(data, -1869423178);
            BufferCodec.putInt(this.powerKeyVersion, data);
            patchLength(data, sPos);
        }
        writeBlocks(data, blocks, countPos, position);
        return position + 1;
    }

}
