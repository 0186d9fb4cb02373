package com.lanladex.common.exception;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

/**
 * Class that wraps a LanladexObject to support throwing it
 * 
 * 
 */
public class LanladexObjectException extends Exception {

	private static final long serialVersionUID = 1L;

	private byte[] data = null;

	public LanladexObjectException(SerialObject o) {
		this.data = ObjectSerializer.INSTANCE.getSerializationManager().serialize(o);
	}
	
	/**
	 * Reads the object the exception was created with
	 */
	public Object getObject() {
		return ObjectSerializer.INSTANCE.getSerializationManager().deserialize(data);
	}
	
	
}
