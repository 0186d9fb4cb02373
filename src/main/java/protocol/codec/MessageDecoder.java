/*
 * Contract for turning a ByteBuffer's bytes into a Message.
 */
package protocol.codec;

import java.nio.ByteBuffer;

public interface MessageDecoder
{

	public Message decode(ByteBuffer b);
}
