/*
 * Carries an enabled flag, a sequence number, a retry count, a timeout, optional message text, an
 * optional user profile and an optional session key, encoded as keyed blocks. getBodySize always
 * writes the four primitive fields and writes message, user and sessionKey only when non-null.
 * getSizeHint reads the block count and assigns each block to the field whose key matches, leaving
 * any field without a block at its current value.
 */
package app.sync;

import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.users.UserProfile;

import java.nio.ByteBuffer;

public class UserMessage extends com.lanladex.common.compiler.serialization.SerialObject {

    @Override
    public short getType() {
        return 82;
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
            case -2095811475:
                enabled = BufferCodec.readBoolean(buffer);
                break;
            case 97434231:
                sequenceNumber = BufferCodec.readIntValue(buffer);
                break;
            case -600094315:
                retryCount = BufferCodec.readIntValue(buffer);
                break;
            case -1237460524:
                timeoutSeconds = BufferCodec.readIntValue(buffer);
                break;
            case 954925063:
                message = BufferCodec.readUtf16String(buffer);
                break;
            case -808719889:
                // The nested profile is decoded through the shared serialization manager and cast
                // to UserProfile. An object of another type under this key would throw
                // ClassCastException.
                user = (UserProfile) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                break;
            case -1867885268:
                sessionKey = BufferCodec.readUtf16String(buffer);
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
        // The count byte is reserved before any block is written. writeBlocks fills it at the end,
        // once the optional fields have decided the total, which ranges from 4 to 7.
        int countPos = reserveByte(buffer);
        int beforePos;
        // The four primitive fields have no null state, so each is always counted and written
        // under its own key.
        count++;
        beforePos = reserveLengthField(buffer, -2095811475);
        BufferCodec.putBoolean(enabled, buffer);
        patchLength(buffer, beforePos);
        count++;
        beforePos = reserveLengthField(buffer, 97434231);
        BufferCodec.putInt(sequenceNumber, buffer);
        patchLength(buffer, beforePos);
        count++;
        beforePos = reserveLengthField(buffer, -600094315);
        BufferCodec.putInt(retryCount, buffer);
        patchLength(buffer, beforePos);
        count++;
        beforePos = reserveLengthField(buffer, -1237460524);
        BufferCodec.putInt(timeoutSeconds, buffer);
        patchLength(buffer, beforePos);
        // Each optional string or object is skipped when null. A decoder that lacks its block
        // leaves the receiving field unchanged.
        if (message != null) {
            count++;
            beforePos = reserveLengthField(buffer, 954925063);
            BufferCodec.writeUtf16String(message, buffer);
            patchLength(buffer, beforePos);
        }
        if (user != null) {
            count++;
            beforePos = reserveLengthField(buffer, -808719889);
            user.toBytes(buffer);
            patchLength(buffer, beforePos);
        }
        if (sessionKey != null) {
            count++;
            beforePos = reserveLengthField(buffer, -1867885268);
            BufferCodec.writeUtf16String(sessionKey, buffer);
            patchLength(buffer, beforePos);
        }
        writeBlocks(buffer, count, countPos, totalSize);
        return totalSize + 1;
    }

    /**
     * These fields are public and are read directly by getBodySize when it runs. Changing them
     * between encodes changes the next output with no other step needed.
     */
    public boolean enabled;
    public int sequenceNumber;
    public int retryCount;
    public int timeoutSeconds;
    public String message;
    public UserProfile user;
    public String sessionKey;
}
