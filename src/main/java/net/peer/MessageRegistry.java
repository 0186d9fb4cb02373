/*
 * Registers the two base message classes with DefaultHandler. peekType reads the type byte by
 * absolute index, so the buffer position does not change.
 */
package net.peer;

import app.dispatch.DefaultHandler;

import java.nio.ByteBuffer;

public class MessageRegistry extends DefaultHandler {
	
	public MessageRegistry()
	{
		register(ReferencedMessage.class);
		register(PeerRefMessage.class);
	}
	
	@Override
	public byte peekType(ByteBuffer buffer)
	{
		return buffer.get(buffer.position());
	}

	@Override
	public ByteBuffer skip(ByteBuffer container)
	{
		/* No contained messages here */
		return null;
	}
}
