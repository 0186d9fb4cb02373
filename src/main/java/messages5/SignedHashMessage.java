/*
 * Encodes an optional start signature marker, an optional hash key, a plain int and an optional
 * end signature marker after the base message fields, with a presence byte before each optional
 * part. The reading constructor and toBytes must keep this order. As a receiver for
 * machine-uploads notifications, initHandler wraps an UploadsMessage in a
 * MachineUploadsNotification, and getResult wraps the hash key in a PartitioningKey.
 */
package messages5;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import app.protocol.messages3.UploadsMessage;
import receivers.MachineUploadsNotificationReceiver;

import java.nio.ByteBuffer;

public class SignedHashMessage extends BaseMessage implements MachineUploadsNotificationReceiver
{
	@Override
	public byte getType()
	{
		return 48;
	}

	private AbstractSignedMessage startMarker;

	private MachineUploadsNotification handler;
	
	public void initHandler(UploadsMessage uploads)
	{
		handler=new MachineUploadsNotification(uploads);
	}
	
	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(hashKey);
	}
	



    private int count;

	private HashKey hashKey;
    private AbstractSignedMessage endMarker;

    /**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public SignedHashMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

        startMarker = buffer.get()==0?null:AbstractSignedMessage.readMessage(buffer);
		hashKey = buffer.get()==0?null:HashKey.createFromData(buffer);
        // The int has no presence byte and sits between the hash key block and the end marker
        // block, so it is always present on the wire.
        count= BufferCodec.readIntValue(buffer);
        endMarker = buffer.get()==0?null:AbstractSignedMessage.readMessage(buffer);
		}

	/**
	 * Serialize object into ByteBuffer
	 * @param buffer
	 */
	@Override
	public void toBytes(ByteBuffer buffer)
	{
		super.toBytes(buffer);
		assert buffer!=null;

        if (startMarker==null)
            buffer.put((byte)0);
        else
        {
            buffer.put((byte)1);
            startMarker.toBytes(buffer);
        }
		if (hashKey==null)
			buffer.put((byte)0);
		else
		{
			buffer.put((byte)1);
			hashKey.toBytes(buffer);
		}
        BufferCodec.putInt(count,buffer);
        if (endMarker==null)
            buffer.put((byte)0);
        else
        {
            buffer.put((byte)1);
            endMarker.toBytes(buffer);
        }

	}


	@Override
	public String toString()
	{
		String retVal="";
		retVal=super.toString();

        retVal+="\t\taaaSignatureStartMarker: "+startMarker+"\n";
		retVal+="\t\thashkey1: "+hashKey+"\n";

		retVal+="\t\tint2: "+count+"\n";
		retVal+="\t\tzzzSignatureEndMarker: "+endMarker+"\n";
		return retVal;
	}
}
