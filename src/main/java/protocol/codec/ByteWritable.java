/*
 * Contract for types that write themselves into a caller-supplied ByteBuffer.
 */
package protocol.codec;

import java.nio.ByteBuffer;

public interface ByteWritable
{
	void toBytes(ByteBuffer buf);
}
