package transfer;

import com.lanladex.common.data.BitArray;

class BlockSlot {
    int pos; // index of the block
    int assignedTick; // tick at which this block was last sent
    BitArray bitfield;
    final SlotBlockPicker owner;

    public BlockSlot(SlotBlockPicker owner, BitArray bitfield, int i) {
        this.owner = owner;
        assignedTick = 0;
        assert bitfield != null;
        this.bitfield = bitfield;
        this.pos = i;
    }

    boolean isWantedAt(int ack) {
        return assignedTick <= ack && !isReceived();
    }

    public boolean isReceived() {
        return bitfield.isSet(pos);
    }
}
