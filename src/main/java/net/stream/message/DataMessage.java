/*
 * A timed data block of at most 1024 payload bytes, with an optional receipt and sender address. A
 * flags byte records which optional parts are present: 0x1 receipt, 0x2 address, 0x8 forwarded.
 * The buffer constructor reads flags first and uses them to decide which parts follow, mirroring
 * the order toBytes writes.
 */
package net.stream.message;

import protocol.timing.SyncStamp;
import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;

import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DataMessage extends TimedMessage {
	private int number;
	private byte flags;
	private SyncStamp receipt;
	private PeerRef address;
	private ByteBuffer payload;

	/**
	 * 
	 * @param from
	 *            Array with the data to be sent; at most 1024 bytes from pos are used.
	 */
	public DataMessage(byte[] from, int pos, int count, BufferedSequenceNumber sequence, int myTick) {
		// Length is capped at 1024 or the bytes left after pos; count becomes the block number,
		// not the length.
		this(ByteBuffer.wrap(from, pos, Math.min(from.length - pos, 1024)), count, sequence, myTick);
	}

	/**
	 * Constructor.
	 * 
	 * @param data
	 *            ByteBuffer with at most 1024 bytes remaining.
	 */
	public DataMessage(ByteBuffer data, int number, BufferedSequenceNumber sequence, int myTick) {
		super(sequence, myTick);
		this.number = number;
		this.payload = data;
		assert this.payload.remaining() <= 1024;
	}

	public void markForwarded() {
		flags |= 0x8;
	}

	public void setReceipt(SyncStamp receipt) {
		// The flag must be set here, since readers decide from it whether a receipt follows.
		flags |= 0x1;
		receipt.clearFresh();
		this.receipt = receipt;
	}

	public void setAddress(PeerRef address) {
		this.address = address;
		flags |= 0x2;
	}

	public boolean hasAddress() {
		if ((flags & 0x2) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public PeerRef getAddress() {
		return address;
	}

	public int getNumber() {
		return number;
	}

	public boolean isDone() {
		// Done once forwarded, or whenever the tick is below 4.
		return (flags & 0x8) != 0 || getTick() < 4 ? true : false;
	}

	public ByteBuffer getPayload() {
		return payload;
	}

	public boolean hasReceipt() {
		if (receipt != null) {
			return true;
		} else {
			return false;
		}
	}

	public static int blockCount(int fileSize) {
		// Ceiling division: 1024 gives 1, 1025 gives 2, and 0 also gives 1 because -1 / 1024
		// truncates to 0.
		return (fileSize - 1) / 1024 + 1;
	}

	public int getReceiptValue() {
		// Only valid when hasReceipt is true; otherwise receipt is null.
		return receipt.elapsed();
	}

	public byte getType() {
		return -1;
	}

	public DataMessage(ByteBuffer buffer) {
		super(buffer);
		flags = buffer.get();
		if ((flags & 0x1) != 0) {
			receipt = SyncStamp.fromBytes(buffer);
		}
		if (hasAddress()) {
			address = PeerRef.read(buffer);
		}
		number = BufferCodec.decodeVarInt(buffer);
		int remaining = BufferCodec.readCompactInt(buffer);
		if (remaining < 0 || remaining > buffer.remaining()) {
			throw new BufferUnderflowException();
		}
		int bound = buffer.limit();
		// Limits the slice to exactly the payload, which shares content with the buffer; the
		// position then skips the payload and the old limit is restored so following reads
		// continue after it.
		buffer.limit(buffer.position() + remaining);
		payload = buffer.slice();
		buffer.position(buffer.limit());
		buffer.limit(bound);
	}

	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		buffer.put(flags);
		// Written only when set, matching the 0x1 flag that setReceipt sets alongside it.
		if (receipt != null) {
			receipt.toBytes(buffer);
		}
		if (hasAddress()) {
			address.toBytes(buffer);
		}
		BufferCodec.encodeVarInt(buffer, number);
		BufferCodec.putVarInt(payload.remaining(), buffer);
		int start = payload.position();
		buffer.put(payload);
		// Put consumed the payload. Its position goes back to where the block starts, so the
		// payload can be written again.
		payload.position(start);
	}

	public String toString() {
		String result = super.toString();
		result += "\t\tmyData: " + payload + "\n";
		result += "\t\tnum: " + number + "\n";
		return result;
	}
}
