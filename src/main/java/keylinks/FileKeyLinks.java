/*
 * Holds the encrypted key links for one file and reaches the file key through the parent folder's
 * files key. The central link, parentLink, wraps the file key under that files key, so unlocking,
 * verifying and ratcheting all call folder.getFilesKey() and need the folder to be unlocked or
 * newly built. When a sealed meta payload is present, relinkKeys and ratchetFileKey also keep
 * keyLink, metaLink and filesLink up to date. serialize and deserialize handle every link as a
 * tagged block placed after the superclass's own data.
 */
package keylinks;

import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.compiler.serialization.UnlockFailedException;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.security.KeyLinksException;
import cipher.EncryptedKey;
import cipher.SymmetricKey;
import crypto2.PublicKey;
import crypto2.SealedPayload;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import java.nio.ByteBuffer;
import java.util.Objects;

public class FileKeyLinks extends KeyLinks {

    /**
     * Within this class it is only assigned by deserialize and reset by clearMeta, since setMeta
     * always throws.
     */
    private SealedPayload meta;
    private EncryptedKey parentLink;
    private EncryptedKey filesLink;
    private EncryptedKey metaLink;
    private EncryptedKey keyLink;
    private transient SymmetricKey metaKey;
    private transient SymmetricKey parentMetaKey;

    /**
     * The first argument to EncryptedKey is the wrapping key, as the decryptKey calls show, so
     * parentKey must be the folder's files key for verifyParentLink and unlockFromFolder to get
     * key back.
     */
    public FileKeyLinks(SymmetricKey key, SymmetricKey parentKey) {
        this.parentLink = new EncryptedKey(parentKey, key);
    }

    /**
     * Decrypting parentLink with the folder's current files key must give back the given file key.
     * A key version mismatch is rethrown as KeyLinksException.
     */
    public void verifyParentLink(SymmetricKey key, FolderKeyLinks folder) throws KeyLinksException {
        try {
            if (!key.equals(parentLink.decryptKey(folder.getFilesKey())))
                throw new KeyLinksException("Parent files key is not properly linked to file key");
        } catch (KeyVersionException ex) {
            throw new KeyLinksException(ex);
        }
    }

    /**
     * The null check comes first because the folder's files key is transient and stays null until
     * that folder is unlocked. Any decryption or unlock failure becomes
     * ElementUndecryptableException with the original exception as its cause.
     */
    public synchronized void unlockFromFolder(MetaElement element, FolderKeyLinks folder) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        try {
            if (folder.getFilesKey() == null) {
                throw new ElementUndecryptableException(element);
            }

            element.unlock(parentLink.decryptKey(folder.getFilesKey()));
        } catch (UnlockFailedException ex) {
            throw new ElementUndecryptableException(element, ex);
        } catch (KeyVersionException ex) {
            throw new ElementUndecryptableException(element, ex);
        }
    }

     public void setMeta(PublicKey publicKey) {
         throw new NotPossibleException();
     }

    public boolean hasMeta() {
        if (meta != null)
            return true;
        return false;
    }

     public SealedPayload getMeta() {
        return meta;
    }

    /**
     * parentLink is kept, so the file can still be unlocked from its folder after the meta-related
     * links are dropped.
     */
    public void clearMeta() {
        this.filesLink = null;
        this.metaLink = null;
        this.keyLink = null;
        this.meta = null;
    }

    /**
     * parentLink is always rebuilt under parentFilesKey. Only when meta is present does metaLink
     * wrap parentMetaKey under the held meta key, and filesLink wrap that meta key under filesKey.
     */
    public void relinkKeys(SymmetricKey fileKey, SymmetricKey filesKey, SymmetricKey parentFilesKey, SymmetricKey parentMetaKey) {
        this.parentLink = new EncryptedKey(parentFilesKey, fileKey);
        if (hasMeta()) {
            this.metaLink = new EncryptedKey(this.metaKey, parentMetaKey);
            this.filesLink = new EncryptedKey(filesKey, this.metaKey);
        }
    }

      public SymmetricKey getMetaKey() {
        return this.metaKey;
    }

    public SymmetricKey getParentMetaKey() {
        return this.parentMetaKey;
    }

  public SymmetricKey getPowerKey() {
        throw new NotPossibleException();
    }

    public boolean hasWriteKeys() {
        return false;
    }

    /**
     * Rewraps the next version of the file key under the folder's current files key, so a later
     * unlockFromFolder returns the new key. When meta is present, keyLink wraps the new key under
     * the old one, so a holder of the old key can step forward. Callers must use the returned key
     * from then on.
     */
    public SymmetricKey ratchetFileKey(FolderKeyLinks parent, SymmetricKey oldKey) {
        SymmetricKey newKey = oldKey.nextVersion();
        if (hasMeta()) {
            this.keyLink = new EncryptedKey(oldKey, newKey);
        }
        this.parentLink = new EncryptedKey(parent.getFilesKey(), newKey);
        return newKey;
    }

    public void setLinkKeys(SymmetricKey key, SymmetricKey filesKey, SymmetricKey parentKey) {
        this.parentLink = new EncryptedKey(parentKey, key);
    }

    /**
     * Only the four links are compared; meta and the transient keys play no part.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof FileKeyLinks) {
            FileKeyLinks otherFile = (FileKeyLinks) other;
            if (Objects.equals(this.parentLink, otherFile.parentLink)
                    && Objects.equals(this.keyLink, otherFile.keyLink)
                    && Objects.equals(this.filesLink, otherFile.filesLink)
                    && Objects.equals(this.metaLink, otherFile.metaLink)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public short getType() {
        return 54;
    }

    public FileKeyLinks() {
        super();
    }

    @Override
    public int deserialize(ByteBuffer data) {
        int position = super.deserialize(data);

        // The data is one count byte, then that many blocks, each with a length, an int tag and a
        // payload. A tag this class does not know is passed to addBlock, and readBlock is called
        // with each block's start and length whether or not the tag was known. A field whose block
        // is missing keeps its current value.
        byte count = data.get();
        for (int i = 0; i < count; i++) {
            int blockSize = BufferCodec.readSerialized(data);
            int type = data.getInt();
            int realPos = data.position();
            switch (type) {
                case -981504231:
                    keyLink = EncryptedKey.fromBytes(data);
                    break;
                case -897048717:
                    meta = SealedPayload.fromBytes(data);
                    break;
                case -264423066:
                    metaLink = EncryptedKey.fromBytes(data);
                    break;
                case 1029640241:
                    parentLink = EncryptedKey.fromBytes(data);
                    break;
                case 2019067985:
                    filesLink = EncryptedKey.fromBytes(data);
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
        // The count is not known until every optional field is checked, so its byte is reserved
        // here and filled in by writeBlocks. There are five optional fields, so the count is at
        // most 5.
        int countPos = reserveByte(data);
        if (keyLink != null) {
            blocks++;
            // reserveLengthField writes the tag and leaves room for the length, which patchLength
            // fills in once toBytes has written the payload.
            int sPos = reserveLengthField(data, -981504231);
            keyLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (metaLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, -264423066);
            metaLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (parentLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, 1029640241);
            parentLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (filesLink != null) {
            blocks++;
            int sPos = reserveLengthField(data, 2019067985);
            filesLink.toBytes(data);
            patchLength(data, sPos);
        }
        if (meta != null) {
            blocks++;
            int sPos = reserveLengthField(data, -897048717);
            meta.toBytes(data);
            patchLength(data, sPos);
        }
        writeBlocks(data, blocks, countPos, position);
        return position + 1;
    }

    @Override
    public void verifyLinks(SymmetricKey key, KeyLinks parent) throws KeyLinksException {
        // Because of this cast, a parent that is not a FolderKeyLinks fails with
        // ClassCastException; ratchetKey and unlockFromParent cast the same way.
        verifyParentLink(key, (FolderKeyLinks) parent);
    }

    @Override
    public SymmetricKey ratchetKey(KeyLinks parent, SymmetricKey key) {
        return ratchetFileKey((FolderKeyLinks) parent, key);
    }

    @Override
    public synchronized void unlockFromParent(MetaElement element, KeyLinks parent) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        unlockFromFolder(element, (FolderKeyLinks) parent);
    }

}
