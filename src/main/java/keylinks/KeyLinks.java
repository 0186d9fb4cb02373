package keylinks;

import com.lanladex.common.compiler.serialization.InvalidKeyButAlreadyUnlockedException;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.security.KeyLinksException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;

import cipher.SymmetricKey;
import crypto2.PublicKey;
import crypto2.SealedPayload;
import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Key links of one node of the element tree. A node's keys are reached from its parent's keys;
 * the subclasses hold the links for files and folders. Written as a SerialObject: the body is
 * the blocks of each class level, the base level holding none.
 */
public abstract class KeyLinks extends SerialObject implements Cloneable {

    protected KeyLinks() {
    }

    /** Checks that decrypting the links with the given keys leads back to this node's keys. */
    public abstract void verifyLinks(SymmetricKey key, KeyLinks parent) throws KeyLinksException;

    /** Moves the node key to its next version and rewraps the links; returns the new key. */
    public abstract SymmetricKey ratchetKey(KeyLinks parent, SymmetricKey key);

    /** Unlocks the element through the keys of its (unlocked) parent node. */
    public abstract void unlockFromParent(MetaElement element, KeyLinks parent) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException;

    public abstract void setMeta(PublicKey publicKey);

    public abstract SealedPayload getMeta();

    public abstract void clearMeta();

    public abstract void relinkKeys(SymmetricKey key, SymmetricKey filesKey, SymmetricKey parentPowerKey, SymmetricKey parentMetaKey);

    public abstract void setLinkKeys(SymmetricKey key, SymmetricKey filesKey, SymmetricKey parentKey);

    public abstract SymmetricKey getPowerKey();

    public abstract SymmetricKey getMetaKey();

    public abstract SymmetricKey getParentMetaKey() throws KeyVersionException;

    public abstract boolean hasWriteKeys();

    /**
     * Unlocks the element through its parent node; an element already unlocked with another key
     * is passed on as InvalidKeyButAlreadyUnlockedException.
     */
    public void unlock(MetaElement element, KeyLinks parent) throws ElementUndecryptableException, InvalidKeyButAlreadyUnlockedException {
        unlockFromParent(element, parent);
    }

    /**
     * The key this node hands on to the nodes below it: its power key; null while locked.
     */
    public SymmetricKey getSymmetricKey() throws KeyVersionException {
        return getPowerKey();
    }

    /**
     * Writes the blocks of this class level; returns the level of the next subclass.
     */
    public int serialize(ByteBuffer data) {
        return 1;
    }

    /**
     * Reads the blocks of this class level; returns the level of the next subclass.
     */
    public int deserialize(ByteBuffer data) {
        return 1;
    }

    @Override
    protected int getBodySize(ByteBuffer out) {
        return serialize(out);
    }

    @Override
    protected int getSizeHint(ByteBuffer source) {
        return deserialize(source);
    }

    /**
     * A copy with its own list of kept unknown blocks; the links themselves are not changed in
     * place anywhere and are shared.
     */
    @Override
    public KeyLinks clone() {
        try {
            KeyLinks z = (KeyLinks) super.clone();
            if (pendingBlocks != null) {
                z.pendingBlocks = new ArrayList(pendingBlocks);
            }
            return z;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
