/*
 * Contract for a serializer that says whether it handles an object, then writes or reads it.
 */
package com.lanladex.common.persistence.serialization;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface TypeSerializer {

	public boolean supports(Object object);

	public void writeTo(Object object, ByteBuffer buffer) throws IOException;

	public Object readFrom(ByteBuffer buffer) throws IOException;
}
