/*
 * Header block that adds four int values after the kind. Its layout is kind, valueA to valueD,
 * seven PublicBlock children, then the size, and readStats reads exactly that order. Data written
 * here must be read with readStats, not readHeader.
 */
package app.publicdata;

import java.nio.ByteBuffer;

public class PublicStats extends PublicHeaderBlock {
	private int valueA, valueB, valueC, valueD;

	public PublicStats(int kind, int valueA, int valueB, int valueC, int valueD,
	                   PublicBlock[] children, long size) {
		super(kind, children, size);
		this.valueA = valueA;
		this.valueB = valueB;
		this.valueC = valueC;
		this.valueD = valueD;
	}

	@Override
	public void toBytes(ByteBuffer destination) {
		// The parent's toBytes is not called, because the four values must sit between the kind
		// and the children.
		destination.putInt(kind);
		destination.putInt(valueA);
		destination.putInt(valueB);
		destination.putInt(valueC);
		destination.putInt(valueD);

		for (int i = 0; i < 7; ++i) {
			children[i].toBytes(destination);
		}

		writeSize(destination);
	}

	public static PublicStats readStats(ByteBuffer buffer) {
		PublicBlock[] children = new PublicBlock[7];

		int kind = buffer.getInt();
		int valueA = buffer.getInt();
		int valueB = buffer.getInt();
		int valueC = buffer.getInt();
		int valueD = buffer.getInt();
		for (int i = 0; i < 7; ++i)
			children[i] = PublicBlock.readBlock(buffer);

		long size = buffer.getLong();

		return new PublicStats (kind, valueA, valueB, valueC, valueD, children, size);
	}
}
