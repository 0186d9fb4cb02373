/*
 * Carries one error report as tagged fields after the FlaggedMessage flags: code, source, message
 * and stack trace strings, an int errorCode, error and fatal booleans, and a timestamp. No
 * constructor sets these fields, so a fresh instance leaves the strings absent and writes
 * primitives as zero or false. getSizeHint is the only method here that assigns them.
 */
package app.messages;

import java.nio.ByteBuffer;

import static com.lanladex.common.tools.BufferCodec.*;

public class ErrorReportMessage extends FlaggedMessage
{
	private long timestamp;
	private boolean error;
	private boolean fatal;
	private String source;
	private String code;
	private String stackTrace;
	private int errorCode;
	private String message;

	
	@Override
	public short getType()
	{
		return 2950;
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		// The parent's flags are consumed first; then this class's count byte and entries are
		// read.
		int offset = super.getSizeHint(buffer);
		byte fieldCount = buffer.get();
		int type;
		int uid;
		for (int i = 0; i < fieldCount; i++)
		{
			type = readSerialized(buffer);
			uid = buffer.getInt();
			final int contentStart = buffer.position();
			// Entries are matched by id, so the reader accepts them in any order; getBodySize
			// writes errorCode first and timestamp last.
			switch (uid)
			{
	            case -2076770877: code = readUtf16String(buffer); break;
	            case -639526390: source = readUtf16String(buffer); break;
	            case 3556: stackTrace = readUtf16String(buffer); break;
	            case -905948451: fatal = readBoolean(buffer); break;
	            case 96784904: error = readBoolean(buffer); break;
	            case 94094958: errorCode = readIntValue(buffer); break;
	            case 3599307: timestamp = readLong(buffer); break;
				case 1653653590: message = readUtf16String(buffer); break;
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
		
		// errorCode, error, fatal and timestamp are always written, and the four strings only when
		// non-null, so fieldCount ranges from 4 to 8.
		fieldCount++;
		int lengthPos_errorCode = reserveLengthField(buffer, 94094958);
		putInt(this.errorCode, buffer);;
		patchLength(buffer, lengthPos_errorCode);
		if (this.code != null)
		{
			fieldCount++;
			int lengthPos_code = reserveLengthField(buffer, -2076770877);
			writeUtf16String(this.code, buffer);;
			patchLength(buffer, lengthPos_code);
		}
		fieldCount++;
		int lengthPos_error = reserveLengthField(buffer, 96784904);
		writeBoolean(this.error, buffer);;
		patchLength(buffer, lengthPos_error);
		if (this.source != null)
		{
			fieldCount++;
			int lengthPos_source = reserveLengthField(buffer, -639526390);
			writeUtf16String(this.source, buffer);;
			patchLength(buffer, lengthPos_source);
		}
		if (this.message != null)
		{
			fieldCount++;
			int lengthPos_message = reserveLengthField(buffer, 1653653590);
			writeUtf16String(this.message, buffer);;
			patchLength(buffer, lengthPos_message);
		}
		if (this.stackTrace != null)
		{
			fieldCount++;
			int lengthPos_stackTrace = reserveLengthField(buffer, 3556);
			writeUtf16String(this.stackTrace, buffer);;
			patchLength(buffer, lengthPos_stackTrace);
		}
		fieldCount++;
		int lengthPos_fatal = reserveLengthField(buffer, -905948451);
		writeBoolean(this.fatal, buffer);;
		patchLength(buffer, lengthPos_fatal);
		fieldCount++;
		int lengthPos_timestamp = reserveLengthField(buffer, 3599307);
		writeLong(this.timestamp, buffer);
		patchLength(buffer, lengthPos_timestamp);
		// writeBlocks receives the final count together with countPos, the position reserved for
		// the count byte before any field was written.
		writeBlocks(buffer, fieldCount, countPos, offset);
		offset += 1; // For field count !!!
		return offset;
	}

}
