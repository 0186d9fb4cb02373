/*
 * Folder element kind for favorites: a root built under a user with the name "Favorites", whose
 * children are FavoritesElements, the only child type it lists. Only the root constructor creates
 * a FavoriteCounter; a child keeps it null unless one is read from the buffer. getSizeHint reads
 * the plain block list, picking out the counter block by its tag and handing other tags to
 * addBlock; getExtraSize writes the counter as a plain block and adds no encrypted blocks of its
 * own. Both return the superclass value plus one.
 */
package app.element;

import app.transaction3.TransactionElements;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class FavoritesElement extends FolderElement2 {
    private FavoriteCounter favorites;

    public FavoritesElement(UserElement user, TransactionElements element) throws InvalidFileNameException {
        super(keyFromByte((byte) 16), user, element, new NodeName("Favorites"), ClockSync.getTimeMillis(), false);
        this.favorites = new FavoriteCounter();
    }

    public FavoritesElement(FavoritesElement parent, TransactionElements transaction, NodeName name, long time, boolean flag) {
        super(keyFromByte((byte) 17), parent, transaction, name, time, flag);
    }

    @Override
    public FolderElement2 createChild(TransactionElements transaction, NodeName name, long time, boolean flag) {
        return new FavoritesElement(this, transaction, name, time, flag);
    }

    public FavoriteCounter getFavorites() {
        return this.favorites;
    }

    @Override
    public byte[] getChildTypes() {
        return new byte[]{17};
    }

    @Override
    public FavoritesElement clone() {
        // The counter is cloned so the copy does not share its state; a null counter stays null.
        FavoritesElement element = (FavoritesElement) super.clone();
        if (this.favorites != null) {
            element.favorites = this.favorites.clone();
        }

        return element;
    }

    @Override
    public short getType() {
        return 15;
    }

    public FavoritesElement() {
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int version = super.getSizeHint(buffer);
        // Block layout: a count byte, then for each block a serialized length, an int tag and the
        // body.
        byte blockCount = buffer.get();

        for (int block = 0; block < blockCount; ++block) {
            int blockSize = BufferCodec.readSerialized(buffer);
            int tag = buffer.getInt();
            int position = buffer.position();
            switch (tag) {
                case 100346066:
                    this.favorites = FavoriteCounter.fromBuffer(buffer);
                    break;
                default:
                    this.addBlock(buffer, blockSize, tag, version);
            }

            // Runs for every tag, given the body start and block size, after the body has been
            // parsed.
            this.readBlock(buffer, position, blockSize, tag);
        }

        return version + 1;
    }

    @Override
    public int getExtraSize(ByteBuffer buffer, ByteBuffer secureBuffer) {
        int version = super.getExtraSize(buffer, secureBuffer);
        byte secureCount = 0;
        byte plainCount = 0;
        // Positions for both count bytes are reserved before any block is written and passed with
        // the final counts to writeBlocks and writeEncryptedBlocks.
        int plainStart = this.reserveByte(buffer);
        int secureStart = this.reserveFlagByte(secureBuffer);
        if (this.favorites != null) {
            ++plainCount;
            // The length field is reserved together with the tag, and patchLength fills it once
            // the body size is known.
            int blockStart = this.reserveLengthField(buffer, 100346066);
            this.favorites.toBytes(buffer);
            this.patchLength(buffer, blockStart);
        }

        this.writeBlocks(buffer, plainCount, plainStart, version);
        // secureCount stays 0 because this class adds no encrypted blocks.
        this.writeEncryptedBlocks(secureBuffer, secureCount, secureStart, version);
        return version + 1;
    }
}
