/*
 * Holds up to three text values, a login, a display name and an email, and moves them between its
 * fields and a block-structured buffer body. getSizeHint lets FlaggedMessage handle its part
 * first, then reads a block count and, for each block, a type, a tag and a UTF-16 string that is
 * stored by tag. getBodySize writes only the non-null strings as tagged blocks and patches the
 * block count in afterwards. Tags matching none of the three cases go to addBlock, and every
 * block, known or not, goes through readBlock.
 */
package app.messages;

import java.nio.ByteBuffer;
import com.lanladex.common.tools.BufferCodec;

public class AccountInfoMessage extends FlaggedMessage {
    @Override
    public short getType() { return 2926; }

    public AccountInfoMessage() {
    }

    /**
     * Stays null on a new instance when no Login block is read; getBodySize then writes no Login
     * block at all.
     */
    private String login;

    private String displayName;

    private String email;

    @Override
    public int getSizeHint(ByteBuffer packet) {
            int pos = super.getSizeHint(packet);
            // packet.get() returns a signed byte, so a count byte above 127 reads as negative and
            // the loop body never runs.
            int count = packet.get();      // Block Count
            for (int i = 0; i < count; i++) {
                    int blockType      = BufferCodec.readSerialized(packet);
                    int blockTag       = packet.getInt();
                    // Taken before the value is decoded, so readBlock later gets the start of this
                    // block's content whether or not a case below consumed it.
                    int contentOffset  = packet.position();

                    switch (blockTag) {
                            // If the same tag appears twice, the later block overwrites the value
                            // from the earlier one.
                            case 329552226: { // Login
                                    this.login = BufferCodec.readUtf16String(packet);
                                    break;
                            }

                            case -1825908451: { // DisplayName
                                    this.displayName = BufferCodec.readUtf16String(packet);
                                    break;
                            }

                            case -172367055: { // Email
                                    this.email = BufferCodec.readUtf16String(packet);
                                    break;
                            }

                            default: {
                                    // Unrecognised tags are passed to addBlock with the position
                                    // returned by the superclass; this is the last case, so the
                                    // missing break falls through to nothing.
                                    addBlock(packet, blockType, blockTag, pos);
                            }
                    }

                    // Runs after the switch for every block, including those handled by a case.
                    readBlock(packet, contentOffset, blockType, blockTag);
            }
            // The block walk does not change pos; the result is simply one more than what
            // FlaggedMessage.getSizeHint returned.
            pos++;
            return pos;
    }

    @Override
    public int getBodySize(ByteBuffer packet) {
            int pos = super.getBodySize(packet);
            byte count = 0;
            // The count byte is reserved first because the number of blocks is only known after
            // the null checks; writeBlocks receives this offset along with the final count.
            int blockCountOffset = reserveByte(packet);
            int blockOffset;

            /* Login */
            if (login != null) {
                    // Incremented only when a block is written, so the count matches the blocks
                    // emitted: with login and email set and displayName null it ends at 2.
                    count++;
                    // The offset returned here must reach patchLength after the string is written,
                    // so the value always sits between these two calls.
                    blockOffset = reserveLengthField(packet, 329552226);
                    BufferCodec.writeUtf16String(login, packet);
                    patchLength(packet, blockOffset);
            }

            /* Email */
            if (email != null) {
                    // Email is written before DisplayName, while the reader matches blocks by tag,
                    // so block order on the wire does not change how this class decodes them.
                    count++;
                    blockOffset = reserveLengthField(packet, -172367055);
                    BufferCodec.writeUtf16String(email, packet);
                    patchLength(packet, blockOffset);
            }

            /* DisplayName */
            if (displayName != null) {
                    count++;
                    blockOffset = reserveLengthField(packet, -1825908451);
                    BufferCodec.writeUtf16String(displayName, packet);
                    patchLength(packet, blockOffset);
            }

            writeBlocks(packet, count, blockCountOffset, pos);
            pos++;
            return pos;
    }
}
