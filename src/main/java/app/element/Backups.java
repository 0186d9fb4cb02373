/*
 * Folder element whose only child type is 26, the type a Machine reports, so it groups machine
 * entries. It has no fields of its own, so its serialization layer passes over any fields it reads
 * and writes empty header and content blocks.
 */
package app.element;

import com.lanladex.common.domain.NodeName;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class Backups extends FolderElement2 {
	public static final NodeName BACKUPS_NAME = NodeName.parse("Backups");
	@Override
	public byte[] getChildTypes() {
		return new byte[]{26};
	}
	@Override
	public Backups clone() {
		return (Backups)super.clone();
	}
	@Override
	public short getType() {
		return 29;
	}
	@Override
	public int getSizeHint(ByteBuffer buffer) {
		// The superclass layer must be read first; like every layer, this one returns one more
		// than its superclass so reading and writing agree on the layer count.
		int cl = super.getSizeHint(buffer);		
		byte mco=buffer.get();
		for (int i = 0; i < mco; i++) {
			int sz=BufferCodec.readSerialized(buffer);
			int co=buffer.getInt();
			int pos=buffer.position();
			skipUnknownField(buffer, sz, co, cl);
			checkFieldEnd(buffer, pos, sz, co);
		}
		return cl + 1;
	}

	@Override
	public int getExtraSize(ByteBuffer headerBuffer, ByteBuffer contentBuffer) {
		int count = super.getExtraSize(headerBuffer, contentBuffer);


		byte recordQuantity1 = 0;
		byte recordQuantity2 = 0;
		int totalSize = beginHeader(headerBuffer);
		int cSize = beginContent(contentBuffer);


		endHeader(headerBuffer, recordQuantity1, totalSize, count);
		endContent(contentBuffer, recordQuantity2, cSize, count);
		return count + 1;
	}
}
