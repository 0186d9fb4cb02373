/*
 * Encodes an optional start signature marker, an optional signed chunk, an optional job-owner
 * array, a long value and an optional end signature marker, in that order, after the base message
 * fields. A message comes either from a buffer or from the field constructor, which clones one
 * signature to use as both markers; both paths end in toBytes. getResult keys partitioning on the
 * signed chunk. As a quota-adjustments receiver, initHandler builds a QuotaAdjustmentsMessage from
 * a KeyOffsetList and a FragmentList.
 */
package messages5;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.data.PartitioningKey;
import app.job.ElementKeyPair;
import app.upload.KeyOffsetList;
import chunk.SignedChunk;

import fragments.FragmentList;
import receivers.QuotaAdjustmentsReceiver;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SignedJobMessage extends BaseMessage implements QuotaAdjustmentsReceiver
{
	@Override
	public byte getType()
	{
		return 20;
	}

	private QuotaAdjustmentsMessage handler;
	
	public void initHandler(KeyOffsetList offsets,FragmentList fragmentList)
	{
		handler=new QuotaAdjustmentsMessage(offsets, fragmentList);
	}
	
	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(fragmentDescriptor);
	}
	





    private long longValue;

    private AbstractSignedMessage startMarker;
	private AbstractSignedMessage endMarker;
	private SignedChunk fragmentDescriptor;
	private ElementKeyPair[] jobOwners;

	/**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public SignedJobMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

        startMarker = buffer.get()==0?null:AbstractSignedMessage.readMessage(buffer);
        fragmentDescriptor = buffer.get()==0?null:SignedChunk.read(buffer);

		if (buffer.get()!=0)
		{
			int size=BufferCodec.readCompactInt(buffer);
			// A negative count, or one larger than the remaining bytes, throws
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
		// The long has no presence byte, so it is always read, between the array block and the end
		// marker block.
		longValue=BufferCodec.readLong(buffer);
        endMarker = buffer.get()==0?null:AbstractSignedMessage.readMessage(buffer);
	}

    public SignedJobMessage(ElementKeyPair[] jobOwners, SignedChunk fragmentDescriptor, long longValue, AbstractSignedMessage signature){
        super();
        this.jobOwners = jobOwners;
        this.fragmentDescriptor = fragmentDescriptor;
        this.longValue = longValue;

        // signature must be non-null because it is cloned. The same clone is stored as both start
        // and end marker, so toBytes writes it twice. The array is stored by reference as given,
        // and a null jobOwners or fragmentDescriptor is written as a zero presence byte.
        this.startMarker = signature.clone();
        this.endMarker = this.startMarker;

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
		BufferCodec.putLong(longValue,buffer);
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
		retVal+="\t\tlong3: "+longValue+"\n";
		retVal+="\t\tzzzSignatureEndMarker: "+endMarker+"\n";
		return retVal;
	}

}
