/*
 * Binds an object to its SerializationManager so that GrowableBufferWriter can retry writing it
 * into larger buffers through the ByteSerializable callback.
 */
package app.serializers;

import java.nio.ByteBuffer;

class PendingWrite implements ByteSerializable
{
    final SerializationManager owner;
    private final Object obj;

    PendingWrite(SerializationManager owner, Object obj)
    {
        this.owner = owner;
        this.obj = obj;
    }

    public void toBytes(ByteBuffer dest)
    {
        owner.writeTo(obj, dest);
    }
}
