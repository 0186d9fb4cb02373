/*
 * Holds session state for a connection: two addresses, a token, a label, a timeout and several
 * flags. The state is read from or written to a ByteBuffer as tagged blocks. Only autoReconnect
 * and databaseResetRequired have setters; the other fields change only through decoding in
 * getSizeHint. getBodySize writes the four string fields only when non-null, and writes the
 * timeout and all four flags every time.
 */
package app.net.settings;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class SessionSettings extends SerialObject {

    private String primaryAddress;

    private String secondaryAddress;

    private String token;

    private boolean secure;

    private boolean paused;

    /**
     * Stays true when a decoded stream has no auto reconnect block.
     */
    private boolean autoReconnect = true;

    private String label;

    /**
     * 180000 ms is three minutes.
     */
    private int timeoutMillis = 180000;

    private boolean databaseResetRequired;

    public String getPrimaryAddress() {
        return primaryAddress;
    }

    public String getToken() {
        return token;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setAutoReconnect(boolean auto) {
        autoReconnect = auto;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    /**
     * The inverse of paused, which defaults to false, so a fresh object reports running until a
     * decoded paused block says otherwise.
     */
    public boolean isRunning() {
        return !paused;
    }

    /**
     * Set when the program did not shut down cleanly, so the meta databases are cleared at the
     * next start.
     */
    public boolean isDatabaseResetRequired() {
        return databaseResetRequired;
    }

    public void setDatabaseResetRequired(boolean required) {
        databaseResetRequired = required;
    }

    @Override
    public short getType() {
        return 2508;
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int size = super.getSizeHint(buffer);

        // A single signed byte; with every string present getBodySize counts nine fields.
        int fieldCount = buffer.get();
        for (int i = 0; i < fieldCount; i++) {

            // block size
            final int blockSize = BufferCodec.readSerialized(buffer);

            int fieldType = buffer.getInt();
            final int fieldPos = buffer.position();

            // Dispatch is by tag, so the write order in getBodySize, with the token last, needs no
            // match here.
            switch (fieldType) {

                case 1788928751:
                    // primary address
                    primaryAddress = BufferCodec.readUtf16String(buffer);
                    break;

                case -1249292113:
                    // secondary address
                    secondaryAddress = BufferCodec.readUtf16String(buffer);
                    break;

                case -1428142055:
                    // token
                    token = BufferCodec.readUtf16String(buffer);
                    break;

                case 724928836:
                    // secure
                    secure = BufferCodec.readBoolean(buffer);
                    break;

                case 1936980481:
                    // paused
                    paused = BufferCodec.readBoolean(buffer);
                    break;

                case -1691402850:
                    // auto reconnect
                    autoReconnect = BufferCodec.readBoolean(buffer);
                    break;

                case -1576866697:
                    // label
                    label = BufferCodec.readUtf16String(buffer);
                    break;

                case -112499075:
                    // timeout
                    timeoutMillis = BufferCodec.readIntValue(buffer);
                    break;

                case -31683501:
                    // database reset required
                    databaseResetRequired = BufferCodec.readBoolean(buffer);
                    break;

                default:
                    // Unlisted tags go to addBlock with their block size and tag.
                    addBlock(buffer, blockSize, fieldType, size);
                    break;
            }
            // Called after every block with the value's start position and stated size.
            readBlock(buffer, fieldPos, blockSize, fieldType);
        }

        return size + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int size = super.getBodySize(buffer);

        byte fieldCount = 0;
        // Reserved first because the count depends on which strings are non-null and is known only
        // at the end.
        int fieldCountPos = reserveByte(buffer);

        // A null string writes no block, so on decode that field keeps its prior value, null for a
        // fresh object.
        if (primaryAddress != null) {

            // field position
            fieldCount++;
            int pos = reserveLengthField(buffer, 1788928751);

            // primary address
            BufferCodec.writeUtf16String(primaryAddress, buffer);
            patchLength(buffer, pos);
        }

        if (label != null) {

            // field position
            fieldCount++;
            int pos = reserveLengthField(buffer, -1576866697);

            BufferCodec.writeUtf16String(label, buffer);
            patchLength(buffer, pos);
        }

        if (secondaryAddress != null) {

            // field position
            fieldCount++;
            int pos = reserveLengthField(buffer, -1249292113);

            // secondary address
            BufferCodec.writeUtf16String(secondaryAddress, buffer);
            patchLength(buffer, pos);
        }

        // auto reconnect
        fieldCount++;
        // From here one pos variable is reused, so each reservation must be patched before the
        // next reserveLengthField call replaces it.
        int pos = reserveLengthField(buffer, -1691402850);
        BufferCodec.putBoolean(autoReconnect, buffer);
        patchLength(buffer, pos);

        // timeout
        fieldCount++;
        pos = reserveLengthField(buffer, -112499075);
        BufferCodec.putInt(timeoutMillis, buffer);
        patchLength(buffer, pos);

        // secure
        fieldCount++;
        pos = reserveLengthField(buffer, 724928836);
        BufferCodec.putBoolean(secure, buffer);
        patchLength(buffer, pos);

        // paused
        fieldCount++;
        pos = reserveLengthField(buffer, 1936980481);
        BufferCodec.putBoolean(paused, buffer);
        patchLength(buffer, pos);

        // database reset required
        fieldCount++;
        pos = reserveLengthField(buffer, -31683501);
        BufferCodec.putBoolean(databaseResetRequired, buffer);
        patchLength(buffer, pos);

        // Written last, after the flags; the order is free because readers dispatch on the tag.
        if (token != null) {

            // field position
            fieldCount++;
            pos = reserveLengthField(buffer, -1428142055);

            // token
            BufferCodec.writeUtf16String(token, buffer);
            patchLength(buffer, pos);
        }

        writeBlocks(buffer, fieldCount, fieldCountPos, size);
        return size + 1;
    }
}
