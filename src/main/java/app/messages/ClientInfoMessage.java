/*
 * Carries a snapshot of the running JVM (processor count, maximum heap, and the OS and Java
 * version strings) as a tagged-field message on top of the FlaggedMessage flags. getBodySize
 * writes the parent's fields, then a count byte and one length-framed entry per field. getSizeHint
 * reads them back in the same parent-first order and matches entries by their int id, so their
 * order in the buffer does not matter.
 */
package app.messages;

import java.nio.ByteBuffer;

import static com.lanladex.common.tools.BufferCodec.*;

public class ClientInfoMessage extends FlaggedMessage
{
	private int cpuCount;
	private long maxMemory;
	private String osName;
	private String osVersion;
	private String javaVersion;

	/**
	 * Fills every field from the current JVM; super(true) sets flagPrimary and flagSecondary to
	 * true and leaves flagReady false. cpuCount comes from the caller and is not detected here.
	 */
	public ClientInfoMessage(int cpuCount)
	{
		super(true);

		this.osName = System.getProperty("os.name");
		this.osVersion = System.getProperty("os.version");
		this.maxMemory = Runtime.getRuntime().maxMemory();
		this.javaVersion = System.getProperty("java.version");
		this.cpuCount = cpuCount;
	}

	/**
	 * Strings stay null and numbers zero until getSizeHint fills them from a buffer.
	 */
	public ClientInfoMessage()
	{
		//Empty for Deserialization
	}

	@Override
	public short getType()
	{
		return 2916;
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
			switch (uid)
			{
	            case -887328209: osName = readUtf16String(buffer); break;
	            case 1812004436: osVersion = readUtf16String(buffer); break;
	            case -1077756671: maxMemory = readLong(buffer); break;
	            case 3254818: javaVersion = readUtf16String(buffer); break;
	            case -1443801150: cpuCount = readIntValue(buffer); break;
	            // An id this class does not know is handed to addBlock together with the offset,
	            // instead of being skipped silently.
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
		
		// A null string is neither written nor counted, so the reader leaves that field null; with
		// only osName null, fieldCount ends at 4 instead of 5.
		if (javaVersion != null)
		{
			fieldCount++;
			int lengthPos_javaVersion = reserveLengthField(buffer, 3254818);
			writeUtf16String(javaVersion, buffer);
			patchLength(buffer, lengthPos_javaVersion);
		}
		fieldCount++;
		int lengthPos_cpuCount = reserveLengthField(buffer, -1443801150);
		putInt(cpuCount, buffer);
		patchLength(buffer, lengthPos_cpuCount);
		fieldCount++;
		int lengthPos_maxMemory = reserveLengthField(buffer, -1077756671);
		writeLong(maxMemory, buffer);
		patchLength(buffer, lengthPos_maxMemory);
		if (osVersion != null)
		{
			fieldCount++;
			int lengthPos_osVersion = reserveLengthField(buffer, 1812004436);
			writeUtf16String(osVersion, buffer);
			patchLength(buffer, lengthPos_osVersion);
		}
		if (osName != null)
		{
			fieldCount++;
			int lengthPos_osName = reserveLengthField(buffer, -887328209);
			writeUtf16String(osName, buffer);
			patchLength(buffer, lengthPos_osName);
		}
		writeBlocks(buffer, fieldCount, countPos, offset);
		offset += 1; // For field count !!!
		return offset;
	}
}
