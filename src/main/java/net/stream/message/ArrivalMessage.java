/*
 * A peer message reporting which bits of a sender's bit array have arrived, together with timing
 * data for the request it answers. The local constructor copies a seven-byte window of the bit
 * array and takes its tick and sender stamp from the request. The buffer constructor reads the
 * same fields in the order toBytes writes them.
 */
package net.stream.message;

import transfer2.PeerRef;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.peer.PeerRefMessage;

public class ArrivalMessage extends PeerRefMessage {
	private int tick;
	private int senderStamp;
	private Stamp receiverStamp;
	private byte[] arrived;
	private int offset;
	private int rate;

	public ArrivalMessage(TimedMessage request, PeerRef target, BitArray arrived, int tick) {
		super(target);
		// Tick and sender stamp come from the request, not from the tick argument, which only
		// positions the window.
		this.tick = request.getTick();
		this.senderStamp = request.getStampValue();
		// Its value stays 0 until toBytes stamps it with the clock at send time.
		this.receiverStamp = new Stamp();
		loadArrived(arrived, tick);
	}

	// copies 7 bytes of the bit array, one every 8 bits, starting at the computed offset
	private void loadArrived(BitArray bitArray, int tick) {
		// Tick 40 gives (40 | 7) - 32 + 1 = 16, so bytes are read at bit offsets 16, 24, up to 64,
		// and getEnd returns 72.
		offset = (tick | 7) - 32 + 1;
		arrived = new byte[7];
		for (int j = 0; j < arrived.length; j++) {
			final int slice = bitArray.getByteAt(getOffset() + 8 * j);
			arrived[j] = (byte) slice;
		}
	}

	/**
	 * Get the protocol message type.
	 * 
	 * @return the protocol message type
	 */
	public byte getType() {
		return -5;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getRate() {
		return rate;
	}

	public int getOffset() {
		return offset;
	}

	public byte[] getArrived() {
		return arrived;
	}

	public int getTick() {
		return tick;
	}

	public int getReceiverStampValue() {
		return receiverStamp.getValue();
	}

	/**
	 * Returns the given stamp relative to the sender's stamp.
	 */
	public int toRelativeStamp(long stamp) {
		// The cast applies to stamp before subtracting, so a stamp of 1500 against a sender stamp
		// of 1200 gives 300.
		return (int) stamp - senderStamp;
	}

	public int getEnd() {
		return offset + 56;
	}

	public ArrivalMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		int length = BufferCodec.readCompactInt(buffer);
		// Rejects a negative or oversized length before allocating the array.
		if (length < 0 || length > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		arrived = new byte[length];
		buffer.get(arrived);
		offset = BufferCodec.readIntValue(buffer);
		rate = BufferCodec.readIntValue(buffer);
		receiverStamp = Stamp.read(buffer);
		senderStamp = BufferCodec.readIntValue(buffer);
		tick = BufferCodec.readIntValue(buffer);
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		assert arrived != null;
		BufferCodec.putVarInt(arrived.length, buffer);
		buffer.put(arrived);
		BufferCodec.putInt(offset, buffer);
		BufferCodec.putInt(rate, buffer);
		assert receiverStamp != null;
		receiverStamp.toBytes(buffer);
		BufferCodec.putInt(senderStamp, buffer);
		BufferCodec.putInt(tick, buffer);
	}

	public String toString() {
		String result = super.toString();
		result += "\t\tarrived: " + arrived + "\n";
		result += "\t\toffset: " + offset + "\n";
		result += "\t\trate: " + rate + "\n";
		result += "\t\treceiverStamp: " + receiverStamp + "\n";
		result += "\t\tsenderStamp: " + senderStamp + "\n";
		result += "\t\ttick: " + tick + "\n";
		return result;
	}
}
