package com.lanladex.common.persistence.serialization;

import app.serializers.ByteArraySerializer2;
import app.serializers.ByteSerializable;
import app.serializers.DispatchingSerializer;
import app.serializers.ElementKeySerializer;
import app.serializers.GrowableBufferWriter;
import app.serializers.HashKeySerializer;
import app.serializers.JavaObjectSerializer;
import app.serializers.PrimitiveSerializer;
import app.serializers.SerializationManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.OutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import solrira.exception.SerializationDatabaseException;
import solrira.serializer.ISerializer;

public class ObjectSerializer implements TypeSerializer, ISerializer {

	public static final ObjectSerializer INSTANCE = new ObjectSerializer();

	/**
	 * Our collection of builtin serializers; the index of a serializer is written as type byte.
	 */
	private TypeSerializer[] serializers = new TypeSerializer[] { new ByteArraySerializer2(), new ElementKeySerializer(), new SerializationManager(),
			new DispatchingSerializer(), new PrimitiveSerializer(), new HashKeySerializer(), new JavaObjectSerializer() };

	/**
	 * Pre-allocated buffers for the serializers
	 */
	private final GrowableBufferWriter buffers = new GrowableBufferWriter(4096);

	@Override
	public boolean supports(Object o) {
		// True if any builtin serializer accepts the object; writeTo throws
		// NotSerializableException exactly when this is false.
		for (TypeSerializer delegate : serializers) {
			if (delegate.supports(o))
				return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lanladex.common.persistence.serialization.TypeSerializer#readFrom(java.nio.ByteBuffer)
	 */
	@Override
	public Object readFrom(final ByteBuffer buffer) throws IOException {
		int len = -1;
		int type = -1;
		int oldLimit = -1;

		try {
			len = buffer.getInt();
			type = buffer.get();
			// limit the buffer to this record so the serializer
			// does not read past its end, and restore it afterwards
			oldLimit = buffer.limit();
			// The length counts its own 4 bytes and the type byte, both already read, so the limit
			// ends at the record end: a record at 0 with len 15 gets limit 15.
			buffer.limit(len + buffer.position() - 5);
			//
			Object retVal = serializers[type].readFrom(buffer);
			//
			buffer.limit(oldLimit);
			return retVal;
		} catch (BufferUnderflowException e) {
			throw (IOException) new IOException("Exception in deserialize(...): len=" + len + ", type=" + type + ", oldLimit=" + oldLimit
					+ ", buffer.capacity=" + buffer.capacity() + ", e=" + e.getMessage()).initCause(e);
		}
	}

	@Override
	public void writeTo(Object object, ByteBuffer buffer) throws IOException {
		int len;
		{
			int posBeforeLen = buffer.position();
			buffer.putInt(0); // add placeholder integer field for len
			//
			boolean serialized = false;
			// The first serializer that supports the object wins, and its array index becomes the
			// type byte, so reordering or inserting serializers changes how stored records are
			// read back.
			for (int i = 0; i < serializers.length; ++i) {
				TypeSerializer ser = serializers[i];
				if (ser != null && ser.supports(object)) {
					buffer.put((byte) i); // add type byte after the length field
					ser.writeTo(object, buffer);
					serialized = true;
					break;
				}
			}
			if (!serialized)
				throw new NotSerializableException(object.getClass().getName());
			//
			int posAfterBuffer = buffer.position();
			// len covers the 4-byte length field, the type byte and the payload; a 10-byte payload
			// gives 15, back-filled into the placeholder.
			len = posAfterBuffer - posBeforeLen;
			// add sumlen (length) at the start of the record
			buffer.position(posBeforeLen);
			buffer.putInt(len);
			// reset for caller
			buffer.position(posAfterBuffer);
		}
	}

	/**
	 * Serialize `buffer' to the `output'
	 * 
	 * @param buffer
	 *            the object to serialize
	 * @param output
	 *            target stream
	 * @throws IOException
	 *             on I/O errors
	 */
	public void writeToStream(final Object buffer, final OutputStream output) throws IOException {
		// Writes the whole record, length prefix included, in one call.
		output.write(serialize(buffer));
	}

	public Object deserialize(byte[] bytes) throws IOException {
		return readFrom(ByteBuffer.wrap(bytes));
	}

	/**
	 * Serialize <code>object</code>
	 * 
	 * @param object
	 *            the object to be serialized
	 * @return byte array containing the serialized bytes
	 */
	public byte[] serialize(Object object) {
		// Create a wrapper for the given object.
		ByteSerializable bytes = new ObjectBytesWriter(this, object);
		return toByteArray(bytes);
	}

	public ByteBuffer toBuffer(final ByteSerializable bytes) {
		ByteBuffer bb = buffers.toBuffer(bytes);
		// Flip so the bytes just written become the readable region.
		bb.flip();
		return bb;
	}

	/**
	 * Translates the <code>bytes</code> into a byte array
	 * 
	 * @param bytes
	 *            the object whose byte representation is wanted
	 * @return a byte array containing data, length without positions!
	 */
	public byte[] toByteArray(final ByteSerializable bytes) {
		ByteBuffer bb = toBuffer(bytes);
		// Copies only the remaining bytes, not the whole backing array.
		byte[] serialized = new byte[bb.remaining()];
		bb.get(serialized);
		return serialized;
	}

	@Override
	public Object fromBytes(byte[] bytes, int offset) throws SerializationDatabaseException {
		try {
			// readFrom sets the record limit relative to the current position, so a record
			// starting at offset parses the same as one at 0.
			return readFrom(ByteBuffer.wrap(bytes, offset, bytes.length - offset));
		} catch (IOException e) {
			throw new SerializationDatabaseException(e);
		}
	}

	@Override
	public byte[] toBytes(Object object) throws SerializationDatabaseException {
		return serialize(object);
	}

	/**
	 * Reads an object from the given input stream.
	 * 
	 * @param inputStream
	 *            stream to read the object from
	 * @return read object
	 * @throws IOException
	 *             on I/O failure
	 */
	public Object readFromStream(final InputStream inputStream) throws IOException {

		// read length
		final byte[] buf = new byte[4];
		int n = 0;
		while (n < buf.length) {
			// read may return fewer bytes than requested, so loop until the 4-byte prefix is
			// complete.
			final int chunk = inputStream.read(buf, n, buf.length - n);
			if (chunk == -1) {
				throw new IOException("Unexpected end of stream");
			}
			n += chunk;
		}
		assert n == 4;
		final int len = ByteBuffer.wrap(buf).getInt();
		// now read the rest, keeping the length prefix at the start
		byte[] buffer = new byte[len];
		// The prefix counts itself, so the len-byte buffer starts with the prefix again and
		// deserialize sees the same framing writeTo produced.
		System.arraycopy(buf, 0, buffer, 0, n);
		int off = n;
		while (off < buffer.length) {
			final int chunk = inputStream.read(buffer, off, buffer.length - off);
			if (chunk == -1) {
				throw new IOException("Unexpected end of file, " + "expected length: " + buffer.length + ", actual length: " + off);
			}
			off += chunk;
		}
		// Now that we have the full buffer, deserialize it the normal way
		return deserialize(buffer);
	}

	/**
	 * Returns the serializer registered at index 2.
	 * 
	 * @return the {@link SerializationManager}
	 */
	public SerializationManager getSerializationManager() {
		// Depends on SerializationManager staying at index 2 of the serializer array.
		return (SerializationManager) serializers[2];
	}

	/**
	 * Returns the serializer registered at index 3.
	 * 
	 * @return the {@link DispatchingSerializer}
	 */
	public DispatchingSerializer getDispatchingSerializer() {
		// Depends on DispatchingSerializer staying at index 3.
		return (DispatchingSerializer) serializers[3];
	}
}
