/*
 * Contract for objects that write their own encoding into a caller-supplied ByteBuffer.
 */
package app.serializers;

import java.nio.ByteBuffer;

public interface ByteSerializable
{
    public void toBytes(ByteBuffer dest);
}
