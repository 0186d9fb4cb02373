/*
 * Serializes database values by delegating both directions to the serialization manager of
 * ObjectSerializer.INSTANCE.
 */
package database.support;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import solrira.serializer.ISerializer;

public class AsymmetricKeySerializer implements ISerializer {
	
	public SerialObject fromBytes(byte[] bytes, int start) {
		return ObjectSerializer.INSTANCE.getSerializationManager().fromBytes(bytes, start);
	}
	
	public byte[] serialize(SerialObject key) {
		return ObjectSerializer.INSTANCE.getSerializationManager().toByteArray(key);
	}

	/**
	 * The cast means any value that is not a SerialObject fails with ClassCastException.
	 */
	public byte[] toBytes(Object val) {
		return serialize((SerialObject) val);
	}

}
