/*
 * Encodes an optional start signature marker, an optional signed chunk, an optional array of
 * job-owner key pairs and an optional end signature marker, in that order, after the base message
 * fields. Each optional part has a presence byte before it, and the array also has an element
 * count; the reading constructor and toBytes must stay in step. getResult builds the
 * PartitioningKey from the signed chunk, not from a hash key. As a fragment-array publish
 * receiver, initHandler wraps a FragmentList in a FragmentArrayPublishMessage.
 */
package messages5;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import app.job.ElementKeyPair;
import chunk.SignedChunk;

import fragments.FragmentList;
import receivers.FragmentArrayPublishReceiver;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SignedDescriptorMessage extends BaseMessage implements FragmentArrayPublishReceiver
{

	@Override
	public byte getType()
	{
		return 2;
	}

	private FragmentArrayPublishMessage handler;
	
	public void initHandler(FragmentList list)
	{
		handler=new FragmentArrayPublishMessage(list);
	}
	
	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(fragmentDescriptor);
	}
	
	private AbstractSignedMessage startMarker;
	private AbstractSignedMessage endMarker;

	private SignedChunk fragmentDescriptor;
	private ElementKeyPair[] jobOwners;



	/**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public SignedDescriptorMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

        startMarker = buffer.get()==0?null:AbstractSignedMessage.readMessage(buffer);
        fragmentDescriptor = buffer.get()==0?null:SignedChunk.read(buffer);

		// A zero presence byte leaves jobOwners null, and toString then prints no JobOwner block.
		// An array that is present always carries a count, even when that count is 0.
		if (buffer.get()!=0)
		{
			int size=BufferCodec.readCompactInt(buffer);
			// A count below zero, or above the number of remaining bytes, throws
			// BufferUnderflowException before the array is allocated.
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
        if (fragmentDescriptor==null)
            buffer.put((byte)0);
        else
        {
            buffer.put((byte)1);
            fragmentDescriptor.toBytes(buffer);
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
		retVal+="\t\tfragmentedcontentdescriptor2: "+fragmentDescriptor+"\n";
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
