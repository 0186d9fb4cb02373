package protocol.codec;

import app.serializers.ByteSerializable;
import app.serializers.GrowableBufferWriter;

import java.nio.ByteBuffer;

/**
 * Base class of protocol messages; serialized as a leading type byte.
 */
public class Message implements ByteSerializable, ByteWritable
{

	////////////
	// construction 
	public Message()
	{
	}

	/**
	 * Consumes the leading type byte, advancing the position by one, and compares it with
	 * getType().
	 */
	public Message(ByteBuffer body)
	{
		assert body != null;
		byte dataType = body.get();
		checkType(dataType);
	}

	protected void checkType(byte dataType)
	{
		// This check runs only when assertions are enabled with -ea.
		assert dataType == getType() : "Found " + dataType + ", expected: " + getType();
	}

	//////////////////////
	// protocol type and serialization
	public byte getType()
	{
		// base type
		return 0;
	}

	public byte getInvalidType()
	{
		// -1 marks an invalid type, distinct from the base type 0.
		return -1;
	}

	// reads the type byte without moving the buffer position
	public static byte peekType(ByteBuffer body)
	{
		// An absolute get, so a later Message(ByteBuffer) constructor still reads this byte. With
		// no bytes remaining it throws IndexOutOfBoundsException.
		return body.get(body.position());
	}

	@Override
	public void toBytes(ByteBuffer buf)
	{
		assert buf != null;

		buf.put(getType());
	}

	@Override
	public String toString()
	{
		return getClass().getSimpleName() + " " + "(type " + getType() + ")\n";
	}

	public byte[] onFileRemoved(GrowableBufferWriter writer)
	{
		ByteBuffer buffer = writer.toBuffer(this);
		// The flip makes the written bytes readable, so remaining() equals the serialized length.
		buffer.flip();

		byte[] array = new byte[buffer.remaining()];
		buffer.get(array);

		return array;
	}
}
