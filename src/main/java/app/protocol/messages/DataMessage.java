/*
 * Message type 24 holding an optional byte payload and a double weight, serialized after the
 * ReplyMessage base fields. The buffer constructor and toBytes both handle a presence byte, then a
 * length-prefixed payload, then the weight, in matching order. Machine key data passed to
 * onMachineKeyData is stored as a MachineKeyMessage in probe. getResult is not supported.
 */
package app.protocol.messages;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import crypto2.PublicKey;
import messages2.MachineKeyListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DataMessage extends BaseMessage implements MachineKeyListener
{
	
    private byte[] data;
    private double weight;
    private MachineKeyMessage probe;

    public DataMessage(byte[] data, double weight)
    {
        super();
        this.data = data;
        this.weight = weight;
    }

    @Override
	public byte getType() {
		return 24;
	}

	@Override
	public void onMachineKeyData(byte[] data, PublicKey pub, MachineId machine) {
		probe = new MachineKeyMessage(data, pub, machine);
	}
	
	
	/**
	 * Always throws NotPossibleException, so callers must not ask this message for a partitioning
	 * key.
	 */
	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}

	
	public DataMessage(
			ByteBuffer buffer)
	{
		super(buffer);
        assert buffer != null;
        
        if (buffer.get() == (byte) 0) {
            this.data = null;
        }
        else {
            final int byteCount = BufferCodec.readCompactInt(buffer);
            // A negative length or one above the remaining bytes is rejected before the payload
            // array is allocated.
            if (byteCount < 0 || byteCount > buffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.data = new byte[byteCount];
            buffer.get(this.data);
        }
        this.weight = BufferCodec.readDouble(buffer);
	}

	@Override
	public void toBytes(final ByteBuffer buffer)
	{
        super.toBytes(buffer);
        assert buffer != null;
        
        if (this.data == null) {
            buffer.put((byte)0);
        }
        else {
            buffer.put((byte)1);
            BufferCodec.putVarInt(this.data.length, buffer);
            buffer.put(this.data);
        }
        BufferCodec.putDouble(this.weight, buffer);
	}

    public String toString() {
        return super.toString() + "\t\tbyte1: " + this.data + "\n" + "\t\tdouble2: " + this.weight + "\n";
    }

	

}
