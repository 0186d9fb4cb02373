/*
 * Holds ten values, eight ints, floats, a long and a boolean plus two strings, as a FlaggedMessage
 * made of tagged blocks. getBodySize writes each field as a length-prefixed, tagged block behind a
 * count byte, and getSizeHint reads them back by tag into the same fields. The two strings are
 * optional on the wire, while the eight primitive fields are always written.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class MachineLoginReport extends FlaggedMessage {
    private int mode;
    private int pid;
    private int port;
    private long loginTime;
    private int sessionId;
    private float loadTime;
    private boolean success;
    private float cpuLoad;
    private String username;
    private String hostname;

    /**
     * Only loadTime appears in the text; every other field is left out.
     */
    @Override
    public String toString() {
        return "MachineLoginReport with ot=" + loadTime;
    }

    @Override
    public short getType() {
        return 2903;
    }


    @Override
    public int getSizeHint(final ByteBuffer buffer) {
        int c = super.getSizeHint(buffer);
        // Reads the count byte and then that many blocks, each a length, a field tag and a value
        // decoded by the type matching the tag: four ints, a long, a boolean, two floats and two
        // UTF-16 strings. Unknown tags are handed to addBlock, and readBlock follows every block
        // with its payload start and declared length.
        final byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            final int len = BufferCodec.readSerialized(buffer);
            final int field = buffer.getInt();
            final int p = buffer.position();
            switch (field) {
                case -1443801150:
                    mode = BufferCodec.readIntValue(buffer);
                    break;
                case 1957241260:
                    pid = BufferCodec.readIntValue(buffer);
                    break;
                case 1634032845:
                    hostname = BufferCodec.readUtf16String(buffer);
                    break;
                case 3446913:
                    port = BufferCodec.readIntValue(buffer);
                    break;
                case -786804888:
                    username = BufferCodec.readUtf16String(buffer);
                    break;
                case -710337417:
                    loginTime = BufferCodec.readLong(buffer);
                    break;
                case -1905344507:
                    sessionId = BufferCodec.readIntValue(buffer);
                    break;
                case -1065510214:
                    success = BufferCodec.readBoolean(buffer);
                    break;
                case -401007680:
                    loadTime = BufferCodec.readFloat(buffer);
                    break;
                case 49835185:
                    cpuLoad = BufferCodec.readFloat(buffer);
                    break;
                default:
                    addBlock(buffer, len, field, c);
            }
            readBlock(buffer, p, len, field);
        }
        return c + 1;
    }

    @Override
    public int getBodySize(final ByteBuffer buffer) {
        int c = super.getBodySize(buffer);
        // count byte
        byte cnt = 0;
        int pos = reserveByte(buffer);
        // username and hostname are written only when non-null, so cnt is 8 with neither and 10
        // with both; a reader that finds a string tag absent keeps its current value, which is
        // null on a fresh instance.
        if (username != null) {
            cnt++;
            final int name = reserveLengthField(buffer, -786804888);
            BufferCodec.writeUtf16String(username, buffer);
            patchLength(buffer, name);
        }
        // cpuLoad and the other primitives below have no null state and are written in every case,
        // in an order unrelated to the read switch, which matches by tag.
        cnt++;
        final int cpu = reserveLengthField(buffer, 49835185);
        BufferCodec.putFloat(cpuLoad, buffer);
        patchLength(buffer, cpu);
        if (hostname != null) {
            cnt++;
            final int host = reserveLengthField(buffer, 1634032845);
            BufferCodec.writeUtf16String(hostname, buffer);
            patchLength(buffer, host);
        }
        cnt++;
        final int mode = reserveLengthField(buffer, -1443801150);
        BufferCodec.putInt(this.mode, buffer);
        patchLength(buffer, mode);
        cnt++;
        final int session = reserveLengthField(buffer, -1905344507);
        BufferCodec.putInt(sessionId, buffer);
        patchLength(buffer, session);
        cnt++;
        final int login = reserveLengthField(buffer, -710337417);
        BufferCodec.putLong(loginTime, buffer);
        patchLength(buffer, login);
        cnt++;
        final int pid = reserveLengthField(buffer, 1957241260);
        BufferCodec.putInt(this.pid, buffer);
        patchLength(buffer, pid);
        cnt++;
        final int time = reserveLengthField(buffer, -401007680);
        BufferCodec.putFloat(loadTime, buffer);
        patchLength(buffer, time);
        cnt++;
        final int p = reserveLengthField(buffer, 3446913);
        BufferCodec.putInt(port, buffer);
        patchLength(buffer, p);
        cnt++;
        final int success = reserveLengthField(buffer, -1065510214);
        BufferCodec.putBoolean(this.success, buffer);
        patchLength(buffer, success);
        // write block list
        writeBlocks(buffer, cnt, pos, c);
        return c + 1;
    }

}
