/*
 * Serializes a ByteSerializable into a freshly allocated heap buffer whose size is guessed from a
 * running average of past output sizes, doubling and retrying on overflow. The returned buffer is
 * not flipped: its position sits just past the written bytes.
 */
package app.serializers;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GrowableBufferWriter
{
    protected int averageSize;

    public GrowableBufferWriter()
    {
        this(1024);
    }

    public GrowableBufferWriter(int initial)
    {
        averageSize = initial;
    }

    protected int computeCapacity(int type, ByteSerializable obj)
    {
        // The guess is twice the running average with a floor of 100 bytes: an average of 1024
        // gives 2048, and an average of 30 gives 100.
        return Math.max(averageSize * 2, 100);
    }

    protected void updateAverage(int type, ByteSerializable obj, int cap, int actualUsed)
    {
        // Weights the old average three parts to one with integer division, so an average of 1024
        // and 200 bytes used gives (3072 + 200) / 4 = 818.
        averageSize = (averageSize * 3 + actualUsed) / 4;
    }

    public ByteBuffer toBuffer(ByteSerializable obj)
    {
        return writeTo(obj, null);
    }

    public ByteBuffer writeTo(ByteSerializable obj, ByteBuffer dest)
    {
        return writeTo(-1, obj, dest);
    }

    public ByteBuffer writeTo(int source, ByteSerializable obj, ByteBuffer dest)
    {
        int cap = computeCapacity(source, obj);

        int packCount = dest == null ? 0 : dest.position();
        int remaining = dest == null ? 0 : dest.remaining();
        ByteBuffer tDest = ByteBuffer.allocate(cap);
        boolean done = false;
        // retry with a doubled buffer until the object fits
        do
        {
            try
            {
                obj.toBytes(tDest);

                updateAverage(source, obj, cap, tDest.position());
                done = true;

            }
            catch (BufferOverflowException boe)
            {
                // Without dest the buffer simply keeps doubling; with dest the overflow is
                // rethrown when dest's remaining space is below tDest's or cap exceeds the space
                // dest had on entry.
                if (dest != null
                        && (dest.remaining() < tDest.remaining() || cap > remaining)) throw boe;
                done = false;
                cap *= 2;

                tDest = ByteBuffer.allocate(cap);
                // Puts dest back at the position it had on entry before the next attempt.
                if (dest != null) dest.position(packCount);
            }
        }
        while (!done);
        return tDest;
    }
}
