/*
 * Keeps an on/off flag and an optional list of excluded ElementKey values, answers whether a key
 * passes, and writes and reads both as keyed sections of a ByteBuffer through the SerialObject
 * framing. addExcluded fills the list only while the flag is on, and setEnabled drops the list.
 * isAllowed checks the list when one exists and falls back to the flag otherwise. getBodySize
 * writes the sections and getSizeHint reads them back by key, so both must use the same key for
 * each field.
 */
package app.view;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.CommonUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class ElementFilter extends SerialObject implements Cloneable {

    private boolean enabled;
    /**
     * Null until the first exclusion is added or a list is read; addExcluded skips keys already
     * present by equals, while getSizeHint adds read keys without that check.
     */
    private ArrayList excludedKeys;

    public ElementFilter(boolean enabled_) {
        setEnabled(enabled_);
    }

    public void setEnabled(boolean enabled_) {
        enabled = enabled_;
        // Previous exclusions are discarded on every call, even when the flag keeps its value.
        excludedKeys = null;
    }

    /**
     * Ignored while disabled; e.g. on an enabled filter, adding A twice leaves the list [A], after
     * which isAllowed(A) is false and isAllowed(B) is true.
     */
    public void addExcluded(ElementKey key) {
        if (enabled) {
            if (excludedKeys == null) {
                excludedKeys = new ArrayList();
            }
            if (!excludedKeys.contains(key)) {
                excludedKeys.add(key);
            }
        }
    }

    /**
     * True for any existing list, even an empty one, so an empty list read from a buffer lets
     * isAllowed pass every key.
     */
    public boolean hasExclusions() {
        if (excludedKeys != null) {
            return true;
        }
        return false;
    }

    /**
     * With no list the answer is the flag alone, so a disabled filter rejects every key.
     */
    public boolean isAllowed(ElementKey key) {
        if (hasExclusions()) {
            return !excludedKeys.contains(key);
        }
        return enabled;
    }

    @Override
    public ElementFilter clone() {
        try {
            ElementFilter result = (ElementFilter) super.clone();
            // Copies the list itself, so adding to the clone leaves this filter unchanged; the
            // ElementKey objects are shared.
            result.excludedKeys = excludedKeys == null ? null : (ArrayList) excludedKeys
                    .clone();
            return result;
        } catch (CloneNotSupportedException e) {
            throw new ApplicationRuntimeException();
        }
    }

    @Override
    public boolean equals(Object obj) {
        ElementFilter other = (ElementFilter) obj;
        if (enabled == other.enabled) {
            if (CommonUtils.equals(excludedKeys, other.excludedKeys)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public short getType() {
        return 2511;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int baseSize = super.getSizeHint(buffer);
        // Reads the section count, then each section's code and key; known keys fill fields,
        // others go to addBlock, and readBlock runs after every section with the position just
        // past the key.
        byte sectionCount = buffer.get();
        for (int i = 0; i < sectionCount; i++) {
            int code = BufferCodec.readSerialized(buffer);
            final int key = buffer.getInt();
            int position = buffer.position();
            switch (key) {
            case 901853107: {
                int number = BufferCodec.readCompactInt(buffer);
                // A fresh list replaces any existing one and is filled with as many keys as the
                // count read by readCompactInt, the counterpart of putVarInt in getBodySize.
                excludedKeys = new ArrayList();
                for (int j = 0; j < number; j++) {
                    ElementKey item = ElementKey.createFromData(buffer);
                    excludedKeys.add(item);
                }
                break;
            }
            case -1609594047:
                enabled = BufferCodec.readBoolean(buffer);
                break;
            default: {
                addBlock(buffer, code, key, baseSize);
            }
            }
            readBlock(buffer, position, code, key);
        }
        return baseSize + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int baseSize = super.getBodySize(buffer);
        byte blocks = 0;
        // Reserves the count byte first; writeBlocks later fills it with blocks, which must be
        // incremented once per written section.
        int baseOffset = reserveByte(buffer);
        blocks++;
        int sizeOffset = reserveLengthField(buffer, -1609594047);
        BufferCodec.putBoolean(enabled, buffer);
        patchLength(buffer, sizeOffset);
        // Written only when present, so a null list is absent from the buffer and the reader
        // leaves the field as it was.
        if (excludedKeys != null) {
            blocks++;
            sizeOffset = reserveLengthField(buffer, 901853107);
            int number = excludedKeys.size();
            BufferCodec.putVarInt(number, buffer);
            for (Iterator i = excludedKeys.iterator(); i.hasNext();) {
                ElementKey item = (ElementKey) i.next();
                item.toBytes(buffer);
                number--;
            }
            assert (number == 0);
            patchLength(buffer, sizeOffset);
        }
        writeBlocks(buffer, blocks, baseOffset, baseSize);
        return baseSize + 1;
    }

    public ElementFilter() {
    }
}
