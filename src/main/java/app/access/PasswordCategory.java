/*
 * Keeps password clearances in two parallel arrays: elementKeys, sorted for binary search, and
 * clearances, which holds each key's clearance at the same index. putClearance, removeClearance
 * and getClearance find an element key with Arrays.binarySearch. clearancesFor turns the
 * clearances it finds into type 3 AccessEntry objects. Each change assigns new arrays instead of
 * writing into ones already held. getSizeHint and getExtraSize read and write the two arrays as
 * separate tagged fields of the encrypted block.
 */
package app.access;

import app.element.GroupElement;

import app.sync.ElementSource;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.MetaEvent;

import meta.element.MetaElement;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class PasswordCategory extends MetaElement implements ElementSource {
    /**
     * Must stay sorted in the order Arrays.binarySearch relies on, which is ElementKey's natural
     * ordering, and must keep the same length as clearances.
     */
    private ElementKey[] elementKeys = new ElementKey[0];
    private SymmetricKey[] clearances = new SymmetricKey[0];

	public PasswordCategory(final GroupElement group) {
		super(group, (byte) 10);
        elementKeys = new ElementKey[0];
        clearances = new SymmetricKey[0];
	}

	/**
	 * Keys without a clearance are skipped, so the result can be shorter than keys; for example,
	 * three keys of which one has a clearance give a single entry.
	 */
	public Collection clearancesFor(final ElementKey[] keys) {
		final ArrayList clearances1 = new ArrayList();

		for (final ElementKey key : keys) {
			final SymmetricKey value = getClearance(key);

			if (value != null)
				clearances1.add(new AccessEntry(key, value));
		}
		return clearances1;
	}

	public String getLabel() {
		return "Password";
	}

	public Collection getElements() {
		return getCurrentUser().getAllKeys2();
	}

    public void putClearance(final ElementKey anElementKey, final SymmetricKey aKey) {
        // A non-negative index means the key exists; a negative one encodes the insertion point p
        // as -p - 1.
        final int curKeyIndex = Arrays.binarySearch(elementKeys, anElementKey);

        if (curKeyIndex >= 0) {
            // a key update
            clearances = clearances.clone();
            clearances[curKeyIndex] = aKey;
        } else {
            // a new record
            final int insIndex = -curKeyIndex - 1;
            // Example: with keys [A, C] and new key B, binarySearch returns -2 and insIndex is 1,
            // which gives [A, B, C] with B's clearance at index 1 of clearances as well.
            elementKeys = ArrayUtil.insertAt(elementKeys, anElementKey, insIndex, new ElementKey[elementKeys.length + 1]);
            clearances = ArrayUtil.insertAt(clearances, aKey, insIndex, new SymmetricKey[clearances.length + 1]);
        }
    }

    public void removeClearance(final ElementKey anElementKey) {
        final int curKeyIndex = Arrays.binarySearch(elementKeys, anElementKey);

        // An absent key leaves both arrays unchanged.
        if (curKeyIndex >= 0) {
            // an existing record
            elementKeys = ArrayUtil.removeAt(elementKeys, curKeyIndex, new ElementKey[elementKeys.length - 1]);
            clearances = ArrayUtil.removeAt(clearances, curKeyIndex, new SymmetricKey[clearances.length - 1]);
        }
    }

    /**
     * Returns null for a key that has no clearance; the result relies on elementKeys being sorted.
     */
    public SymmetricKey getClearance(final ElementKey anElementKey) {
        final int curKeyIndex = Arrays.binarySearch(elementKeys, anElementKey);

        if (curKeyIndex >= 0) {
            // an existing record
            return clearances[curKeyIndex];
        } else
            return null;
    }

    @Override
    public MetaEvent getChangeEvent() {
        return new MetaEvent(this, null, EEventType.CLEARANCE_LIST_UPDATE);
    }

    @Override
    public short getType() {
        return 10;
    }

    public PasswordCategory() {
        super();
    }

    @Override
    public int getSizeHint(final ByteBuffer buf) {
        int level = super.getSizeHint(buf);
        int len, typ, pos;
        int nfields = buf.get();

        for (int i = 0; i < nfields; i++) {
            len = BufferCodec.readSerialized(buf);
            typ = buf.getInt();
            pos = buf.position();
            switch (typ) {
                // The two arrays arrive as separate fields and are filled independently, so their
                // lengths come from the data; getExtraSize writes clearances first and elementKeys
                // second.
                case 93763831:
                    // Layout: a compact int count followed by that many keys.
                    int num = BufferCodec.readCompactInt(buf);
                    clearances = new SymmetricKey[num];

                    for (int curKey = 0; curKey < num; curKey++) {
                        final SymmetricKey key1 = SymmetricKey.readKey(buf);
                        clearances[curKey] = key1;
                    }
                    break;
                case 3288564:
                    num = BufferCodec.readCompactInt(buf);
                    elementKeys = new ElementKey[num];

                    for (int curEntry = 0; curEntry < num; curEntry++) {
                        final ElementKey key = ElementKey.createFromData(buf);
                        elementKeys[curEntry] = key;
                    }
                    break;
                default:
                    addBlock(buf, len, typ, level);
                    break;
            }
            readBlock(buf, pos, len, typ);
        }
        return level + 1;
    }
    public int getExtraSize(ByteBuffer buf, ByteBuffer bufenc) {
        int fields = 0;
        int level = super.getExtraSize(buf, bufenc);
        int blockPos = reserveByte(buf);
        int encBlockPos = reserveFlagByte(bufenc);
        // Each non-null array adds one field, so the encrypted block's count is at most two.
        if (clearances != null) {
            fields++;
            int posLen = reserveLengthField(bufenc, 93763831);

            BufferCodec.putVarInt(clearances.length, bufenc);

            for (final SymmetricKey key : clearances) {
                key.toBytes(bufenc);
            }
            patchLength(bufenc, posLen);
        }
        if (elementKeys != null) {
            fields++;
            int posLen = reserveLengthField(bufenc, 3288564);

            BufferCodec.putVarInt(elementKeys.length, bufenc);

            for (final ElementKey key : elementKeys) {
                key.toBytes(bufenc);
            }
            patchLength(bufenc, posLen);
        }
        writeBlocks(buf, (byte) 0, blockPos, level);
        writeEncryptedBlocks(bufenc, (byte) fields, encBlockPos, level);
        return level + 1;
    }
}
