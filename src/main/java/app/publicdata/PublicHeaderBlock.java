/*
 * Fanout header made of an int kind, seven PublicBlock children and a size. toBytes writes the
 * kind, the children in order, then the size through writeSize. readHeader reads them back in that
 * order, ending with a long.
 */
package app.publicdata;

import com.lanladex.common.publik.FanoutNode;

import java.nio.ByteBuffer;

public class PublicHeaderBlock extends FanoutNode {
	protected int kind;

	public PublicHeaderBlock (int kind, PublicBlock[] children, long size) {
		super (children, size);

		this.kind = kind;
	}

	public void toBytes(ByteBuffer destination) {
		destination.putInt(kind);

		// children must hold at least seven blocks.
		for (int i = 0; i < 7; ++i)
			children[i].toBytes(destination);

		writeSize(destination);
	}

	public static PublicHeaderBlock readHeader(ByteBuffer buffer) {
		PublicBlock[] blocks = new PublicBlock[7];

		int kind = buffer.getInt();
		for (int i =0; i < 7; ++i)
			blocks[i] = PublicBlock.readBlock(buffer);
		long size = buffer.getLong();

		return new PublicHeaderBlock (kind, blocks, size);
	}
}
