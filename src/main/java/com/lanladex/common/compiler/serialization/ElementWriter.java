/*
 * Adapts an EncryptedElement to ByteSerializable: toBytes passes the stored reference buffer and
 * the output buffer to the element's getExtraSize.
 */
package com.lanladex.common.compiler.serialization;

import app.serializers.ByteSerializable;

import java.nio.ByteBuffer;

class ElementWriter implements ByteSerializable
{
	final EncryptedElement element;
	private final ByteBuffer buffer;
	
	ElementWriter(EncryptedElement element, ByteBuffer buffer)
	{
		this.element = element;
		this.buffer = buffer;
	}

	public void toBytes(ByteBuffer out)
	{
		element.getExtraSize(buffer, out);
	}
}
