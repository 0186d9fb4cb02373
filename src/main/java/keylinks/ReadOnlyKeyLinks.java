/*
 * Holds only a power key, so it can serve as the parent whose power key opens a child folder's
 * powerLink. All other operations throw NotPossibleException, and hasWriteKeys returns false.
 */
package keylinks;

import com.lanladex.common.exception.NotPossibleException;
import cipher.SymmetricKey;
import crypto2.PublicKey;
import crypto2.SealedPayload;
import meta.element.MetaElement;

public class ReadOnlyKeyLinks extends KeyLinks {

    private SymmetricKey powerKey;

    public ReadOnlyKeyLinks(SymmetricKey powerKey) {
        this.powerKey = powerKey;
    }

    public void verifyLinks(SymmetricKey key, KeyLinks parent) {
        throw new NotPossibleException();
    }

    public SymmetricKey ratchetKey(KeyLinks parent, SymmetricKey key) {
        throw new NotPossibleException();
    }

    public boolean hasWriteKeys() {
        return false;
    }

    public SealedPayload getMeta() {
        throw new NotPossibleException();
    }

    /**
     * A PublicFolderKeyLinks child calls parent.getMetaKey() in relinkToParent, verifyLinks and
     * rotateMetaKey, so those calls throw when this is the parent. FolderKeyLinks.unlockFromParent
     * needs only getPowerKey.
     */
    public SymmetricKey getMetaKey() {
        throw new NotPossibleException();
    }

    public SymmetricKey getParentMetaKey() {
        throw new NotPossibleException();
    }

    /**
     * This is the one usable key. FolderKeyLinks.unlockFromParent reads it as parent.getPowerKey()
     * to open a child's powerLink.
     */
    public SymmetricKey getPowerKey() {
        return powerKey;
    }

    public void unlockFromParent(MetaElement element, KeyLinks parent) {
        throw new NotPossibleException();
    }

    public void setLinkKeys(SymmetricKey key, SymmetricKey filesKey, SymmetricKey parentKey) {
        throw new NotPossibleException();
    }

    public void relinkKeys(SymmetricKey folderKey, SymmetricKey filesKey, SymmetricKey parentPowerKey, SymmetricKey parentMetaKey) {
        throw new NotPossibleException();
    }

    public void clearMeta() {
        throw new NotPossibleException();
    }

    public void setMeta(PublicKey publicKey) {
        throw new NotPossibleException();
    }

    public short getType() {
        throw new NotPossibleException();
    }
}
