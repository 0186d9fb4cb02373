/*
 * Reports occupation figures as nine long fields after the FlaggedMessage flags. They are the
 * ServerOpinion and UserOpinion pairs for fragment backup and small-file occupation,
 * nodeOccupationNodeOpintion and nodeOccupationUserOpinion, totalVolume, fileSizes and timestamp.
 * Every field is a primitive, so every message carries all nine entries and fieldCount is always
 * 9. The class declares no constructor, so instances get values only from getSizeHint.
 */
package app.messages;

import java.nio.ByteBuffer;

import static com.lanladex.common.tools.BufferCodec.*;

public class OccupationReportMessage extends FlaggedMessage
{
	private long fragmentBackupOccupationServerOpinion;
	private long smallFileOccupationServerOpinion;
	private long nodeOccupationNodeOpintion;
	private long fragmentBackupOccupationUserOpinion;
	private long smallFileOccupationUserOpinion;
	private long nodeOccupationUserOpinion;
	private long totalVolume;
	private long fileSizes;
	private long timestamp;

	
	@Override
	public short getType()
	{
		return 2902;
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		// The parent's three flag entries are read first; the count byte read next belongs to this
		// class.
		int offset = super.getSizeHint(buffer);
		byte fieldCount = buffer.get();
		int type;
		int uid;
		for (int i = 0; i < fieldCount; i++)
		{
			type = readSerialized(buffer);
			uid = buffer.getInt();
			final int contentStart = buffer.position();
			// All nine known ids are read with readLong, matching the writeLong calls in
			// getBodySize.
			switch (uid)
			{
	            case -1327675274: fileSizes = readLong(buffer); break;
	            case -1800148318: fragmentBackupOccupationServerOpinion = readLong(buffer); break;
	            case 461644250: fragmentBackupOccupationUserOpinion = readLong(buffer); break;
	            case -1816082295: nodeOccupationNodeOpintion = readLong(buffer); break;
	            case -748519926: nodeOccupationUserOpinion = readLong(buffer); break;
	            case 1279676561: smallFileOccupationServerOpinion = readLong(buffer); break;
	            case -1358612599: smallFileOccupationUserOpinion = readLong(buffer); break;
	            case 3599307: timestamp = readLong(buffer); break;
	            case 107953784: totalVolume = readLong(buffer); break;
	            default: addBlock(buffer, type, uid, offset); break;
			}
			// Runs for known and unknown ids alike, with contentStart recorded before the value
			// was read.
			readBlock(buffer, contentStart, type, uid);
		}
		offset += 1; // For field count !!!
		return offset;
	}
	
	@Override
	public int getBodySize(ByteBuffer buffer)
	{
		int offset = super.getBodySize(buffer);
		int countPos = reserveByte(buffer);
		byte fieldCount = 0;
		
		// Write order here (fileSizes first, timestamp last) differs from the switch order in
		// getSizeHint; the reader matches by id, so reordering these blocks needs no change on the
		// read side.
		fieldCount++;
		int lengthPos_fileSizes = reserveLengthField(buffer, -1327675274);
		writeLong(this.fileSizes, buffer);
		patchLength(buffer, lengthPos_fileSizes);
		fieldCount++;
		int lengthPos_fragmentBackupOccupationServerOpinion = reserveLengthField(buffer, -1800148318);
		writeLong(this.fragmentBackupOccupationServerOpinion, buffer);
		patchLength(buffer, lengthPos_fragmentBackupOccupationServerOpinion);
		fieldCount++;
		int lengthPos_fragmentBackupOccupationUserOpinion = reserveLengthField(buffer, 461644250);
		writeLong(this.fragmentBackupOccupationUserOpinion, buffer);
		patchLength(buffer, lengthPos_fragmentBackupOccupationUserOpinion);
		fieldCount++;
		int lengthPos_nodeOccupationNodeOpintion = reserveLengthField(buffer, -1816082295);
		writeLong(this.nodeOccupationNodeOpintion, buffer);
		patchLength(buffer, lengthPos_nodeOccupationNodeOpintion);
		fieldCount++;
		int lengthPos_nodeOccupationUserOpinion = reserveLengthField(buffer, -748519926);
		writeLong(this.nodeOccupationUserOpinion, buffer);
		patchLength(buffer, lengthPos_nodeOccupationUserOpinion);
		fieldCount++;
		int lengthPos_totalVolume = reserveLengthField(buffer, 107953784);
		writeLong(this.totalVolume, buffer);
		patchLength(buffer, lengthPos_totalVolume);
		fieldCount++;
		int lengthPos_smallFileOccupationServerOpinion = reserveLengthField(buffer, 1279676561);
		writeLong(this.smallFileOccupationServerOpinion, buffer);
		patchLength(buffer, lengthPos_smallFileOccupationServerOpinion);
		fieldCount++;
		int lengthPos_smallFileOccupationUserOpinion = reserveLengthField(buffer, -1358612599);
		writeLong(this.smallFileOccupationUserOpinion, buffer);
		patchLength(buffer, lengthPos_smallFileOccupationUserOpinion);
		// The ninth increment; fieldCount must equal the number of entries written, because the
		// reader loops exactly that many times.
		fieldCount++;
		int lengthPos_timestamp = reserveLengthField(buffer, 3599307);
		writeLong(this.timestamp, buffer);
		patchLength(buffer, lengthPos_timestamp);
		// Passes the count together with countPos, the byte reserved by reserveByte before the
		// first entry.
		writeBlocks(buffer, fieldCount, countPos, offset);
		offset += 1; // For field count !!!
		return offset;
	}

}
