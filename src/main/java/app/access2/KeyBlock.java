/*
 * A stored block of sealed keys that forms one page of an access list and can be linked to a
 * previous and a next block. addKey registers a PageIndex in the transaction, seals the key for
 * the user and appends it. appendKey and removeKey report each change to the paged list.
 * decryptKeys decodes up to a limit of entries with a given key. Blocks are always unlocked with
 * the default key, and their fields are written and read as tagged fields.
 */
package app.access2;

import app.element.UserElement;
import app.logging.ErrorReporter;
import app.transaction3.TransactionElements;
import cipher.SymmetricKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import fetch.ElementResolver;
import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class KeyBlock extends MetaElement {
    private SealedKey[] keys;
    private ElementKey previousBlockKey;
    private ElementKey nextBlockKey;

    public KeyBlock(GroupElement group) {
        // The block uses the default symmetric key, and the byte passed to keyFromByte is the same
        // value getType returns.
        super(group, SymmetricKey.DEFAULT_KEY, keyFromByte((byte) 67));
        // Starts with an empty array, so appendKey and the loops can run on a new block without
        // null checks.
        this.keys = new SealedKey[0];
    }

    public KeyBlock(GroupElement group, ElementKey nextBlock) {
        this(group);
        // The given key is stored as the previous block key, so a block made this way reports
        // false from isFirst.
        previousBlockKey = nextBlock;
    }

    public void reencryptKeys(SymmetricKey oldKey, SymmetricKey newKey) {
        try {
            for (int i = 0; i < keys.length; i++) {
                SealedKey sealedKey = keys[i];
                ElementKey decryptedKey = sealedKey.decryptKey(oldKey);
                // Each entry is decrypted with the old key and replaced with a new SealedKey
                // sealed with the new key. If one entry fails, the earlier entries have already
                // been replaced before the runtime exception is thrown.
                keys[i] = new SealedKey(sealedKey, decryptedKey, newKey);
            }
        } catch (KeyVersionException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    @Override
    public ElementKey getLinkKey() {
        return getSubscriber();
    }

    public ElementKey getPreviousBlockKey() {
        return previousBlockKey;
    }

    public ElementKey getNextBlockKey() {
        return nextBlockKey;
    }

    @Override
    public MetaEvent getChangeEvent() {
        try {
            // findElement throws its ElementException without declaring it.
            if (false) {
                throw (ElementException) null;
            }
            // The event names the element found under a KeyKey for this block's subscriber; a
            // failed lookup returns null instead of an event.
            return new MetaEvent(getCryptoContext().findElement(new KeyKey(this.getSubscriber())), this, EEventType.GENERAL);
        } catch (ElementException e) {
            // ignore
            return null;
        }
    }

    public void setNextBlockKey(ElementKey nextBlockKey) {
        this.nextBlockKey = nextBlockKey;
    }


    public boolean isFirst() {
        if (previousBlockKey == null)
            return true;
        return false;
    }

    public boolean isFull() {
        // A block holds up to 500 entries: 499 keys give false and 500 give true.
        if (keys.length >= 500)
            return true;
        return false;
    }

    @Override
    public void tryUnlock(SymmetricKey key) {
        try {
            // Key blocks are always unlocked with DEFAULT_KEY; the given key is not used.
            super.tryUnlock(SymmetricKey.DEFAULT_KEY);
        } catch (ElementUndecryptableException e) {
            throw new ApplicationRuntimeException(e);
        }
    }

    @Override
    public void unlockFrom(ElementResolver resolver) {
        // The resolver is ignored, because unlocking always uses the default key.
        tryUnlock((SymmetricKey) null);
    }

    @Override
    public void notifyWhenAvailable(ElementEventListener eventListener) {
        // Unlocks at once and calls the listener synchronously, without waiting for the resolver.
        unlockFrom((ElementResolver) null);
        eventListener.onElementAvailable(this);
    }

    public SealedKey addKey(TransactionElements transaction, PagedElementList pagedList, SymmetricKey symmetricKey, UserElement userElement,
            Group group, boolean invert) {
        // The PageIndex is added to the transaction before the key is sealed against it with the
        // user's key.
        PageIndex pageIndex = new PageIndex(this, userElement, group);
        transaction.addElement(pageIndex);

        SealedKey sealedKey = new SealedKey(pageIndex, symmetricKey, userElement.getKey());
        // When invert is set, the sealed key is marked activated before it is appended.
        if (invert)
            sealedKey.markActivated();

        appendKey(pagedList, sealedKey);
        return sealedKey;
    }


    public void appendKey(PagedElementList pagedList, SealedKey sealedKey) {
        // A null paged list skips the notification; the entry is still appended, and the array
        // grows by one each time.
        if (pagedList != null)
            pagedList.onEntryAdded(sealedKey);
        keys = ArrayUtil.append(keys, sealedKey, new SealedKey[keys.length + 1]);
    }

    public ArrayList decryptKeys(SymmetricKey key, int limit) {
        // Decodes only the first entries: with a limit of 50 and 500 keys, 50 are tried, and with
        // 10 keys only 10.
        int actLimit = Math.min(limit, this.keys.length);
        ArrayList result = new ArrayList();
        for (int i = 0; i < actLimit; i++) {
            try {
                ElementKey pageKey = keys[i].decryptKey(key);
                result.add(pageKey);
            } catch (Throwable ex) {
                // A failing entry is reported through sampled error reporting and skipped, so the
                // result can be shorter than the limit.
                ErrorReporter.reportSampled(ex, "Keys: " + key + ", " + this.keys[i].getOwnerKey() + ", " + this.getSubscriber() + ", "
                        + this.getKey(), 100);
            }
        }
        return result;
    }

    public SealedKey removeKey(PagedElementList pagedList, ElementKey subscriber) {
        // Only the first entry owned by the subscriber is removed, and the paged list must be
        // non-null when a match is found. The method returns null when nothing matches.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].getOwnerKey().equals(subscriber)) {
                SealedKey sealedKey = keys[i];
                keys = ArrayUtil.removeAt(keys, i, new SealedKey[keys.length - 1]);
                pagedList.onEntryRemoved(sealedKey);
                return sealedKey;
            }
        }
        return null;
    }

    public SealedKey findKey(ElementKey subscriber) {
        for (SealedKey key : keys) {
            if (key.getOwnerKey().equals(subscriber))
                return key;
        }
        return null;
    }

    public SealedKey[] getKeys() {
        // Returns the internal array itself.
        return keys;
    }

    @Override
    public KeyBlock clone() {
        KeyBlock keyBlock = (KeyBlock) super.clone();
        // The array is copied so adding or removing entries on the clone leaves the original's
        // array unchanged; the SealedKey objects themselves are shared.
        keyBlock.keys = keys.clone();
        return keyBlock;
    }

    @Override
    public short getType() {
        return 67;
    }

    public KeyBlock() {
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int level = super.getSizeHint(buffer);
        // Reads the same tagged layout as getExtraSize writes: a field count byte, then for each
        // field its length, tag and data.
        byte fieldCount = buffer.get();
        // tagged fields; unknown tags are skipped
        for (int i = 0; i < fieldCount; i++) {
            int length = BufferCodec.readLength(buffer);
            int tag = buffer.getInt();
            int position = buffer.position();
            switch (tag) {
                case 3377907:
                    nextBlockKey = ElementKey.createFromData(buffer);
                    break;
                case 3449395:
                    previousBlockKey = ElementKey.createFromData(buffer);
                    break;
                case 100348293: {
                    int count = BufferCodec.readCompactInt(buffer);
                    // The stored count sizes a new array that replaces the current keys.
                    keys = new SealedKey[count];
                    for (int j = 0; j < count; j++) {
                        SealedKey sealedKey = SealedKey.readFrom(buffer);
                        keys[j] = sealedKey;
                    }
                    break;
                }
                default:
                    skipUnknownField(buffer, length, tag, level);
                    break;
            }
            checkFieldEnd(buffer, position, length, tag);
        }
        return level + 1;
    }

    @Override
    public int getExtraSize(ByteBuffer buffer, ByteBuffer extraBuffer) {
        int level = super.getExtraSize(buffer, extraBuffer);
        byte fieldCount = 0;
        int extraFieldCount = 0;
        int countPosition = reserveFieldCount(buffer);
        // The extra buffer only gets a field count, which stays zero.
        int extraCountPosition = reserveExtraFieldCount(extraBuffer);
        // The key array is written whenever it is non-null, even if empty, as a compact count
        // followed by each sealed key.
        if (this.keys != null) {
            fieldCount++;
            int fieldStart = beginField(buffer, 100348293);
            BufferCodec.writeCompactInt(this.keys.length, buffer);
            for (SealedKey sealedKey : this.keys) {
                sealedKey.toBytes(buffer);
            }
            endField(buffer, fieldStart);
        }
        if (nextBlockKey != null) {
            fieldCount++;
            int fieldStart = beginField(buffer, 3377907);
            nextBlockKey.toBytes(buffer);
            endField(buffer, fieldStart);
        }
        if (previousBlockKey != null) {
            fieldCount++;
            int fieldStart = beginField(buffer, 3449395);
            previousBlockKey.toBytes(buffer);
            endField(buffer, fieldStart);
        }
        writeFieldCount(buffer, fieldCount, countPosition, level);
        writeExtraFieldCount(extraBuffer, (byte) extraFieldCount, extraCountPosition, level);
        return level + 1;
    }
}
