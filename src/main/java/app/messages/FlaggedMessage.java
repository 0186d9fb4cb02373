/*
 * Adds three boolean flags and the tagged serialization pattern shared by the messages here.
 * getBodySize writes the flags before subclasses write theirs, and getSizeHint reads them first.
 * Each subclass therefore calls super as its first step in both methods.
 */
package app.messages;

import com.lanladex.common.compiler.serialization.SerialObject;

import java.nio.ByteBuffer;

import static com.lanladex.common.tools.BufferCodec.*;

/**
 * Base class for flag message that manage boolean flags.
 */
public abstract class FlaggedMessage extends SerialObject
{
	boolean flagPrimary;
	boolean flagSecondary;
	boolean flagReady;

	/**
	 * The single-flag form sets flagPrimary from the argument and always sets flagSecondary to
	 * true.
	 */
	public FlaggedMessage(boolean flag)
	{
		this(flag, true);
	}

	public FlaggedMessage(boolean flagPrimary, boolean flagSecondary)
	{
		this.flagPrimary = flagPrimary;
		this.flagSecondary = flagSecondary;
		// flagReady stays false until markReady is called; its value at write time is what
		// getBodySize sends.
		this.flagReady = false;	//"incomplete"
	}
	
	public FlaggedMessage()
	{
		//Empty constructor for getBodySize&getSizeHint
	}
	
	/**
	 * Fixed at 100 for every subclass here, since none of them overrides it.
	 */
	public double getDefaultWeight() 
	{
		return 100;
	}

	public void markReady() 
	{
		this.flagReady=true;	//"complete"
	}
	
	/**
	 * Returns only the simple class name, for example "RetryMessage", without any field values.
	 */
	@Override
	public String toString()
	{
		return this.getClass().getSimpleName();
	}
	
	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		int offset = super.getSizeHint(buffer);
		byte fieldCount = buffer.get();
		int type;
		int uid;
		// each field is stored as type, id and content
		for (int i = 0; i < fieldCount; i++)
		{
			type = readSerialized(buffer);
			uid = buffer.getInt();
			final int contentStart = buffer.position();
			switch (uid)
			{
	            case 55126294: flagPrimary = readBoolean(buffer); break;
	            case -1183792455: flagSecondary = readBoolean(buffer); break;
	            case -260576690: flagReady = readBoolean(buffer); break;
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
		
		// All three flags are primitives, so each is always written and fieldCount ends at 3.
		fieldCount++;
		int lengthPos_flagSecondary = reserveLengthField(buffer, -1183792455);
		writeBoolean(this.flagSecondary, buffer);
		patchLength(buffer, lengthPos_flagSecondary);
		fieldCount++;
		int lengthPos_flagReady = reserveLengthField(buffer, -260576690);
		writeBoolean(this.flagReady, buffer);
		patchLength(buffer, lengthPos_flagReady);
		fieldCount++;
		int lengthPos_flagPrimary = reserveLengthField(buffer, 55126294);
		writeBoolean(this.flagPrimary, buffer);
		patchLength(buffer, lengthPos_flagPrimary);
		writeBlocks(buffer, fieldCount, countPos, offset);
		offset += 1; // For field count !!!
		return offset;
	}
}
