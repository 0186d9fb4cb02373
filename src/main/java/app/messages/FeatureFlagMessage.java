/*
 * Carries a flag's enabled and active booleans, a display name and a timestamp as tagged fields
 * after the FlaggedMessage flags. Instances start with defaults from the no-argument parent
 * constructor and get values only from getSizeHint.
 */
package app.messages;

import java.nio.ByteBuffer;

import static com.lanladex.common.tools.BufferCodec.*;

public class FeatureFlagMessage extends FlaggedMessage
{
	private boolean enabled;
	private long timestamp;
	private String displayName;
	private boolean active;

	
	@Override
	public short getType()
	{
		return 2935;
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		int offset = super.getSizeHint(buffer);
		byte fieldCount = buffer.get();
		int type;
		int uid;
		for (int i = 0; i < fieldCount; i++)
		{
			type = readSerialized(buffer);
			uid = buffer.getInt();
			final int contentStart = buffer.position();
			// Any id not listed here goes to addBlock, and that entry still passes through
			// readBlock like a known one.
			switch (uid)
			{
	            case -1609594047: enabled = readBoolean(buffer); break;
	            case 1525164849: active = readBoolean(buffer); break;
	            case 3599307: timestamp = readLong(buffer); break;
				case -887328209: displayName = readUtf16String(buffer); break;
	            default: addBlock(buffer, type, uid, offset); break;
			}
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
		
		// enabled, timestamp and active are always written, and displayName only when non-null, so
		// fieldCount is 3 or 4.
		fieldCount++;
		int lengthPos_enabled = reserveLengthField(buffer, -1609594047);
		writeBoolean(this.enabled, buffer);;
		patchLength(buffer, lengthPos_enabled);
		if (this.displayName != null)
		{
			fieldCount++;
			int lengthPos_displayName = reserveLengthField(buffer, -887328209);
			writeUtf16String(this.displayName, buffer);;
			patchLength(buffer, lengthPos_displayName);
		}
		fieldCount++;
		int lengthPos_timestamp = reserveLengthField(buffer, 3599307);
		writeLong(this.timestamp, buffer);
		patchLength(buffer, lengthPos_timestamp);
		// The entry written from active uses the same id that getSizeHint maps back to active.
		fieldCount++;
		int lengthPos_ready = reserveLengthField(buffer, 1525164849);
		writeBoolean(this.active, buffer);
		patchLength(buffer, lengthPos_ready);
		writeBlocks(buffer, fieldCount, countPos, offset);
		offset += 1; // For field count !!!
		return offset;
	}

}
