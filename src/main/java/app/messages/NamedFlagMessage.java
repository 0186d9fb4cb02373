/*
 * Carries the same enabled, active, displayName and timestamp fields as FeatureFlagMessage plus a
 * label string, under its own type id, as tagged fields after the FlaggedMessage flags. It has no
 * constructor of its own, so its values arrive only through getSizeHint.
 */
package app.messages;

import java.nio.ByteBuffer;

import static com.lanladex.common.tools.BufferCodec.*;

public class NamedFlagMessage extends FlaggedMessage
{
	private boolean enabled;
	private long timestamp;
	private String displayName;
	private boolean active;
	private String label;

	
	@Override
	public short getType()
	{
		// Differs from the 2935 of FeatureFlagMessage even though most of the field ids are the
		// same.
		return 2954;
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
			// label has its own id; the other four share their ids with FeatureFlagMessage.
			switch (uid)
			{
	            case -1609594047: enabled = readBoolean(buffer); break;
	            case -571960682: label = readUtf16String(buffer); break;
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
		
		fieldCount++;
		int lengthPos_enabled = reserveLengthField(buffer, -1609594047);
		writeBoolean(this.enabled, buffer);;
		patchLength(buffer, lengthPos_enabled);
		// label and displayName are each written only when non-null: with both null fieldCount is
		// 3, with both set it is 5.
		if (this.label != null)
		{
			fieldCount++;
			int lengthPos_label = reserveLengthField(buffer, -571960682);
			writeUtf16String(this.label, buffer);;
			patchLength(buffer, lengthPos_label);
		}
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
		fieldCount++;
		int lengthPos_ready = reserveLengthField(buffer, 1525164849);
		writeBoolean(this.active, buffer);
		patchLength(buffer, lengthPos_ready);
		// countPos is the byte reserved by reserveByte at the start, where the final count
		// belongs.
		writeBlocks(buffer, fieldCount, countPos, offset);
		offset += 1; // For field count !!!
		return offset;
	}
}
