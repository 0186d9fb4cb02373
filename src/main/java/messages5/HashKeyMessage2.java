/*
 * Carries a single optional hash key after the base message fields: a presence byte of 0 means
 * absent, and 1 is followed by the key's bytes, which the reading constructor reads back the same
 * way. As a fragment-array removal receiver, initHandler wraps a FragmentList in a new
 * FragmentArrayRemovalMessage, and getResult wraps the key in a PartitioningKey.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartitioningKey;

import fragments.FragmentList;
import receivers.FragmentArrayRemovalReceiver;

import java.nio.ByteBuffer;

public class HashKeyMessage2 extends BaseMessage implements FragmentArrayRemovalReceiver
{
	@Override
	public byte getType()
	{
		return 50;
	}

	private FragmentArrayRemovalMessage handler;

	public void initHandler(FragmentList list)
	{
		handler=new FragmentArrayRemovalMessage(list);
	}

	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(hashKey);
	}

	private HashKey hashKey;

	
	/**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public HashKeyMessage2(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

		// Any nonzero presence byte counts as present on read, though toBytes only ever writes 1.
		hashKey = buffer.get()==0?null:HashKey.createFromData(buffer);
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

		if (hashKey==null)
			buffer.put((byte)0);
		else
		{
			buffer.put((byte)1);
			hashKey.toBytes(buffer);
		}
	}


	@Override
	public String toString()
	{
		String retVal="";
		retVal=super.toString();

		retVal+="\t\thashkey1: "+hashKey+"\n";

		return retVal;
	}
}
