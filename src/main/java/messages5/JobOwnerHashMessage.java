/*
 * Encodes an optional start signature marker, an optional hash key, an optional array of job-owner
 * key pairs and an optional end signature marker, in that order, after the base message fields.
 * Each optional part has a presence byte before it, and the array also has an element count; the
 * reading constructor and toBytes must keep the same order. Through ResetReceiver, initHandler
 * installs a fresh ResetMessage, and that is the callback ResetMessage.dispatch invokes on its
 * chain object. getResult wraps the hash key in a PartitioningKey.
 */
package messages5;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import app.job.ElementKeyPair;
import receivers.ResetReceiver;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class JobOwnerHashMessage extends BaseMessage implements ResetReceiver
{
	@Override
	public byte getType()
	{
		return 6;
	}

	private ResetMessage handler;
	
	public void initHandler()
	{
		handler=new ResetMessage();
	}
	
	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(hashKey);
	}
	



	private AbstractSignedMessage startMarker;
	private AbstractSignedMessage endMarker;


	private HashKey hashKey;
	private ElementKeyPair[] jobOwners;

	/**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public JobOwnerHashMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

        startMarker = buffer.get()==0?null:AbstractSignedMessage.readMessage(buffer);
		hashKey = buffer.get()==0?null:HashKey.createFromData(buffer);

		if (buffer.get()!=0)
		{
			// The count is checked against the bytes still in the buffer before the array is
			// allocated, and a negative or larger count raises BufferUnderflowException instead.
			int size=BufferCodec.readCompactInt(buffer);
			if (size<0 || size>buffer.remaining())
				throw new BufferUnderflowException();
			jobOwners = new ElementKeyPair[size];
			for (int i = 0; i < size; i++)
			{
				jobOwners[i]=ElementKeyPair.readFrom(buffer);
			}
		}
		else
			jobOwners=null;
        // The end marker is read last, after the array block, mirroring the final block that
        // toBytes writes.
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

		if (jobOwners!=null)
		{
			buffer.put((byte)1);
			BufferCodec.putVarInt(jobOwners.length,buffer);
			for (ElementKeyPair jobOwner : jobOwners)
				jobOwner.toBytes(buffer);
			}
		else
			buffer.put((byte)0);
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
		if (jobOwners!=null)
		{
			retVal+="\t\tJobOwner["+jobOwners.length+"]:\n";
			for (ElementKeyPair jobOwner : jobOwners)
				retVal+="\t\t\tvar2: "+jobOwner+"\n";
			}

        retVal+="\t\tzzzSignatureEndMarker: "+endMarker+"\n";
		return retVal;
	}

}
