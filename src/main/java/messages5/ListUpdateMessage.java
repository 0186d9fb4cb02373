/*
 * Encodes an optional start signature marker, hash key, list update and end signature marker after
 * the base message fields, with a presence byte before each. A message comes either from a buffer
 * or from the field constructor, and both paths feed toBytes and toString. As a flag receiver,
 * initHandler wraps a boolean in a FlagMessage.
 */
package messages5;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;

import lists.ListUpdate;
import receivers.FlagReceiver;

import java.nio.ByteBuffer;

public class ListUpdateMessage extends BaseMessage implements FlagReceiver
{
	@Override
	public byte getType()
	{
		return 58;
	}

	private FlagMessage handler;
	
	public void initHandler(boolean thrown)
	{
		handler=new FlagMessage(thrown);
	}
	
	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(hashKey);
	}
	



	private AbstractSignedMessage startMarker;

    private AbstractSignedMessage endMarker;

    private ListUpdate listUpdate;

	private HashKey hashKey;

	/**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public ListUpdateMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

		// When a presence byte is zero the field is not assigned and keeps its default null, which
		// toBytes writes back as a zero byte.
		if(buffer.get()!=0) startMarker = AbstractSignedMessage.readMessage(buffer);
		if(buffer.get()!=0) hashKey = HashKey.createFromData(buffer);
		if(buffer.get()!=0) listUpdate = ListUpdate.read(buffer);
		if(buffer.get()!=0) endMarker = AbstractSignedMessage.readMessage(buffer);
	}

    public ListUpdateMessage(HashKey hashKey, ListUpdate listUpdate, AbstractSignedMessage signMessage) {
        super();

        this.hashKey = hashKey;
        this.listUpdate = listUpdate;

        // signMessage must be non-null because it is cloned here. The one clone serves as both
        // markers, so toBytes writes the same marker object twice, and a change to one marker is
        // seen through the other.
        this.startMarker = signMessage.clone();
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

		if(startMarker==null) buffer.put((byte)0);
		else
        {
            buffer.put((byte)1);
            startMarker.toBytes(buffer);
        }
		if(hashKey==null) buffer.put((byte)0);
		else
        {
            buffer.put((byte)1);
            hashKey.toBytes(buffer);
        }
		if(listUpdate==null) buffer.put((byte)0);
		else
        {
            buffer.put((byte)1);
            listUpdate.toBytes(buffer);
        }
		if(endMarker==null) buffer.put((byte)0);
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
        retVal+="\t\tlistupdate2: "+listUpdate+"\n";
		retVal+="\t\tzzzSignatureEndMarker: "+endMarker+"\n";
		return retVal;
	}
}
