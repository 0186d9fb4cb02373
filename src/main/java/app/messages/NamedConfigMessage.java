/*
 * Carries a mode, a name, a version range and a flags byte as a FlaggedMessage. The five-argument
 * constructor passes true to the superclass, while the no-argument one leaves every field at its
 * default until getSizeHint fills it from a buffer. Fields travel as tagged, length-prefixed
 * blocks behind a count byte.
 */
package app.messages;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class NamedConfigMessage extends FlaggedMessage {
    private int mode;
    private String name;
    private int maxVersion;
    private int minVersion;
    private byte flags;

    /**
     * minV and maxV are stored as given, with no check on their order, and flags is kept as a raw
     * byte.
     */
    public NamedConfigMessage(int mode, String name, int minV, int maxV, byte flags) {
        super(true);

        this.mode = mode;
        this.name = name;
        this.minVersion = minV;
        this.maxVersion = maxV;
        this.flags = flags;
    }

    @Override
    public short getType() {
        return 2947;
    }

    public NamedConfigMessage() {
    }

    @Override
    public int getSizeHint(final ByteBuffer buffer) {
        int c = super.getSizeHint(buffer);
        // Each block's tag selects the field and its decoder, with flags read as a single byte;
        // unknown tags go to addBlock, and readBlock is called after every block with the payload
        // start and length.
        final byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            final int len = BufferCodec.readSerialized(buffer);
            final int field = buffer.getInt();
            final int p = buffer.position();
            switch (field) {
                case -1147692044:
                    name = BufferCodec.readUtf16String(buffer);
                    break;
                case 106854352:
                    minVersion = BufferCodec.readIntValue(buffer);
                    break;
                case 106854353:
                    maxVersion = BufferCodec.readIntValue(buffer);
                    break;
                case 1270211384:
                    flags = BufferCodec.readByte(buffer);
                    break;
                case -1443801150:
                    mode = BufferCodec.readIntValue(buffer);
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
        // Only the name is optional: it is skipped when null, giving four blocks instead of five,
        // while flags, mode and both versions are always written.
        if (name != null) {
            cnt++;
            final int len = reserveLengthField(buffer, -1147692044);
            BufferCodec.writeUtf16String(name, buffer);
            patchLength(buffer, len);
        }
        cnt++;
        final int f = reserveLengthField(buffer, 1270211384);
        BufferCodec.putByte(flags, buffer);
        patchLength(buffer, f);
        cnt++;
        final int m = reserveLengthField(buffer, -1443801150);
        BufferCodec.putInt(mode, buffer);
        patchLength(buffer, m);
        cnt++;
        final int minV = reserveLengthField(buffer, 106854352);
        BufferCodec.putInt(minVersion, buffer);
        patchLength(buffer, minV);
        cnt++;
        final int maxV = reserveLengthField(buffer, 106854353);
        BufferCodec.putInt(maxVersion, buffer);
        patchLength(buffer, maxV);
        // write block list
        writeBlocks(buffer, cnt, pos, c);
        return c + 1;
    }

}
