/*
 * Carries a group's name, parent key, owner key, member key and an optional cached path, encoded
 * as keyed blocks on a ByteBuffer. getBodySize writes only the non-null fields, each under an int
 * key, and getSizeHint reads them back by matching the same keys. Unknown keys are passed to
 * addBlock. getFileName turns this data into a FileName; it returns cachedPath when one is set and
 * otherwise falls back through progressively safer names, so it never returns null.
 */
package app.sync;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.MinLengthName;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;
import app.logging.ErrorReporter;

import java.nio.ByteBuffer;

public class GroupInfo extends SerialObject {

    public FileName getFileName() {
        // Without a cached path, the name is tried as is, then sanitized, then replaced by the
        // literal dummy. The result is not stored in cachedPath, so every call rebuilds it.
        if (cachedPath == null) {
            try {
                return new FileName(name);
            } catch (InvalidFileNameException ifne) {
                // fall through to the sanitized name
            }
            try {
                // Only a failure of the sanitized name is reported. A rejected raw name is
                // expected here and passes silently to this step.
                return new FileName(FileName.sanitize(name));
            } catch (InvalidFileNameException ifne) {
                ErrorReporter.reportError(ifne);
            }
            try {
                return new FileName("dummy");
            } catch (InvalidFileNameException fe) {
                // If even the fixed fallback name is rejected, the checked exception is rethrown
                // as an unchecked ApplicationRuntimeException.
                throw new ApplicationRuntimeException(fe);
            }
        }
        return cachedPath;
    }

    public ElementKey getParentKey() {
        return parentKey;
    }

    public ElementKey getOwnerKey() {
        return ownerKey;
    }

    @Override
    public short getType() {
        return 303;
    }

    @Override
    public String toString() {
        // Only the name is included; the keys and the cached path are left out.
        String result = "Group:\n\n";
        result += "\tName: " + name;
        return result;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int totalSize = super.getSizeHint(buffer);
        int size;
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            size = BufferCodec.readSerialized(buffer);
            int key = buffer.getInt();
            int startpos = buffer.position();
            boolean addBlock = false;
            switch (key) {
            // Each braced case reads one field with that field's own reader. memberKey is decoded
            // and re-encoded but has no getter.
            case 98496370: {
                cachedPath = MinLengthName.readFrom(buffer);
            }
                break;
            case 142057274: {
                memberKey = ElementKey.createFromData(buffer);
            }
                break;
            case 3373707: {
                name = BufferCodec.readUtf16String(buffer);
            }
                break;
            case 506342240: {
                parentKey = ElementKey.createFromData(buffer);
            }
                break;
            case -2077292496: {
                ownerKey = ElementKey.createFromData(buffer);
            }
                break;
            default:
                addBlock = true;
            }
            if (addBlock) {
                addBlock(buffer, size, key, totalSize);
            }
            readBlock(buffer, startpos, size, key);
        }
        return totalSize + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int totalSize = super.getBodySize(buffer);
        byte count = 0;
        int countPos = reserveByte(buffer); //Reserve space for number of blocks
        int beforePos;
        // The write order differs from the read switch. Reading matches by key, so this order only
        // affects the byte layout, not which field a block fills.
        if (ownerKey != null) {
            count++;
            beforePos = reserveLengthField(buffer, -2077292496);
            ownerKey.toBytes(buffer);
            patchLength(buffer, beforePos);
        }
        if (memberKey != null) {
            count++;
            beforePos = reserveLengthField(buffer, 142057274);
            memberKey.toBytes(buffer);
            patchLength(buffer, beforePos);
        }
        if (cachedPath != null) {
            count++;
            beforePos = reserveLengthField(buffer, 98496370);
            cachedPath.toBytes(buffer);
            patchLength(buffer, beforePos);
        }
        if (parentKey != null) {
            count++;
            beforePos = reserveLengthField(buffer, 506342240);
            parentKey.toBytes(buffer);
            patchLength(buffer, beforePos);
        }
        // A null name produces no block. Decoding such data leaves name null, and getFileName then
        // passes that null straight to FileName when no cached path exists.
        if (name != null) {
            count++;
            beforePos = reserveLengthField(buffer, 3373707);
            BufferCodec.writeUtf16String(name, buffer);
            patchLength(buffer, beforePos);
        }
        writeBlocks(buffer, count, countPos, totalSize);
        return totalSize + 1;
    }

    private String name;
    private ElementKey parentKey;
    private ElementKey ownerKey;
    private ElementKey memberKey;
    /**
     * optional; when set it is returned by getFileName instead of a name built from the group name
     */
    private MinLengthName cachedPath;

}
