/*
 * Records a ratio, a position and a length, plus optional machine info. The values are encoded in
 * the fixed order ratio, position, length, then a presence byte and the machine info, and the
 * ByteBuffer constructor reads them back in that order. As a HashKeysListener it keeps the latest
 * notification as a HashKeysMessage that is not encoded. No partitioning key can be obtained from
 * it.
 */
package keymessages;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;

import app.quota.HashKeysListener;
import machine.MachineInfo;

import java.nio.ByteBuffer;

public class FragmentSizeRecord extends BaseMessage implements HashKeysListener
{

    @Override
    public byte getType()
    {
        // Type code 6, distinct from the sibling message codes.
        return (byte)6;
    }
    
    @Override
    public void notifyHashKeys(HashKey [] argument, long index, ElementKey [] argument2)
    {
        // Replaces any earlier value; toBytes and toString leave this field out.
        fragmentData = new HashKeysMessage(argument, index, argument2);
    }

    @Override
    public PartitioningKey getPartitioningKey()
    {
        // Always throws, so callers must never request a partitioning key here.
        throw new NotPossibleException();
    }

    public FragmentSizeRecord(ByteBuffer bytebuffer)
    {
        super(bytebuffer);
        assert (bytebuffer != null);
        // These three values have no presence byte and are always read; their order must match
        // toBytes exactly.
        ratio = BufferCodec.readDouble(bytebuffer);
        position = BufferCodec.readLong(bytebuffer);
        length = BufferCodec.readLong(bytebuffer);
        // Zero leaves the machine info null; any other value means its encoding follows.
        if(bytebuffer.get() == 0)
            machineCertificate = null;
        else
            machineCertificate = MachineInfo.fromBuffer(bytebuffer);
    }

    @Override
    public void toBytes(ByteBuffer bytebuffer)
    {
        super.toBytes(bytebuffer);
        assert (bytebuffer != null);
        // Example: ratio 0.5, position 10, length 20 and no machine info gives the double, the two
        // longs, then 0.
        BufferCodec.putDouble(ratio, bytebuffer);
        BufferCodec.putLong(position, bytebuffer);
        BufferCodec.putLong(length, bytebuffer);
        if(machineCertificate == null)
            bytebuffer.put((byte)0);
        else
        {
            bytebuffer.put((byte)1);
            machineCertificate.toBytes(bytebuffer);
        }
    }

    @Override
    public String toString()
    {
        String s = super.toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tdouble3: ").append(ratio).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tlong1: ").append(position).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tlong2: ").append(length).append("\n").toString();
        s = (new StringBuilder(String.valueOf(s))).append("\t\tmachinecertificate4: ").append(machineCertificate).append("\n").toString();
        return s;
    }

    /**
     * position, length and ratio are written and read through BufferCodec and have no null state.
     */
    private long position;
    private long length;
    private double ratio;
    private MachineInfo machineCertificate;
    private HashKeysMessage fragmentData;

}
