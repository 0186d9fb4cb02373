package com.lanladex.common.persistence.serialization;

import app.serializers.ByteSerializable;

import com.lanladex.common.exception.ApplicationRuntimeException;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Adapts ObjectSerializer.writeTo to ByteSerializable so serialize can fill a GrowableBufferWriter
 * buffer.
 */
class ObjectBytesWriter implements ByteSerializable {

	final ObjectSerializer owner;

	/**
	 * Object to be serialized
	 */
	private final Object obj;

	/**
	 * Ctor to accept a `obj' to be serialized
	 * 
	 * @param owner
	 *            serializer that writes the object
	 * @param obj
	 *            object to be serialized
	 */
	ObjectBytesWriter(final ObjectSerializer owner, final Object obj) {
		this.owner = owner;
		this.obj = obj;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see app.serializers.ByteSerializable#toBytes(java.nio.ByteBuffer)
	 */
	@Override
	public void toBytes(ByteBuffer buf) {

		try {
			// toBytes declares no checked exceptions, so serialization failures surface as
			// ApplicationRuntimeException.
			owner.writeTo(obj, buf);
		} catch (IOException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

}
