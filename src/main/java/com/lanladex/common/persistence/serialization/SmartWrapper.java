/*
 * Wraps a SerialObject so Java serialization stores it through ObjectSerializer: writeObject
 * writes one length-prefixed record into the object stream, and readObject reads it back with
 * readFromStream, which uses that leading length to know how many bytes to take.
 */
package com.lanladex.common.persistence.serialization;

import com.lanladex.common.compiler.serialization.SerialObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Enables to wrap a serializable object and serialize it smartly.
 */
public class SmartWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	private SerialObject wrapped;

	public SmartWrapper(SerialObject object) {
		this.wrapped = object;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		ObjectSerializer.INSTANCE.writeToStream(wrapped, stream);
	}

	private void readObject(ObjectInputStream stream) throws IOException {
		this.wrapped = (SerialObject) ObjectSerializer.INSTANCE.readFromStream(stream);
	}

	public SerialObject getWrapped() {
		return wrapped;
	}
}
