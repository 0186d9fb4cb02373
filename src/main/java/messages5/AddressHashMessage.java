/*
 * Encodes an optional address, a boolean, an optional hash key and an optional array of partial
 * keys after the base message fields, with a presence byte before each optional part. The buffer
 * constructor and toBytes must visit these parts in the same order, so a change to one needs the
 * same change in the other. As an upload-permission receiver, initHandler builds an
 * UploadPermissionMessage from a certificate, and getResult wraps the hash key in a
 * PartitioningKey.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.PartialKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.PermissionCertificate;

import app.net.address.Address;
import receivers.UploadPermissionReceiver;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class AddressHashMessage extends BaseMessage implements UploadPermissionReceiver
{

	private UploadPermissionMessage handler;
	@Override
	public byte getType()
	{
		return 34;
	}

	/**
	 * Called through UploadPermissionReceiver, which is what UploadPermissionMessage.dispatch
	 * does, and each call replaces any earlier handler.
	 */
	public void initHandler(PermissionCertificate permission)
	{
		handler=new UploadPermissionMessage(permission);
	}
	
	@Override
	public PartitioningKey getResult()
	{
		return new PartitioningKey(hashKey);
	}

	private HashKey hashKey;


	private boolean flag;
	private Address address;
	private PartialKey[] reducedHashKeys;

	/**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public AddressHashMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

        address = buffer.get()==0?null:Address.readAddress(buffer);
		// The boolean has no presence byte, so it is always read, between the address block and
		// the hash key block.
		flag=BufferCodec.readBoolean(buffer);
		hashKey = buffer.get()==0?null:HashKey.createFromData(buffer);

		if (buffer.get()!=0)
		{
			int size=BufferCodec.readCompactInt(buffer);
			// A negative count, or one larger than the bytes still left, throws
			// BufferUnderflowException before the array is allocated.
			if (size<0 || size>buffer.remaining())
				throw new BufferUnderflowException();
			reducedHashKeys = new PartialKey[size];
			for (int i = 0; i < size; i++)
			{
				reducedHashKeys[i]=PartialKey.read(buffer);
			}
		}
		else
			reducedHashKeys=null;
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

        if (address==null)
            buffer.put((byte)0);
        else
        {
            buffer.put((byte)1);
            address.toBytes(buffer);
        }
		BufferCodec.putBoolean(flag,buffer);
		if (hashKey==null)
			buffer.put((byte)0);
		else
		{
			buffer.put((byte)1);
			hashKey.toBytes(buffer);
		}

		if (reducedHashKeys!=null)
		{
			buffer.put((byte)1);
			BufferCodec.putVarInt(reducedHashKeys.length,buffer);
			for (PartialKey reducedHashKey : reducedHashKeys)
				reducedHashKey.toBytes(buffer);
			}
		else
			buffer.put((byte)0);
	}


	@Override
	public String toString()
	{
		String retVal="";
		retVal=super.toString();

        retVal+="\t\taddress1: "+address+"\n";
		retVal+="\t\tboolean4: "+flag+"\n";
		retVal+="\t\thashkey2: "+hashKey+"\n";

		if (reducedHashKeys!=null)
		{
			retVal+="\t\tReducedHashKey["+reducedHashKeys.length+"]:\n";
			for (PartialKey reducedHashKey : reducedHashKeys)
				retVal+="\t\t\tvar2: "+reducedHashKey+"\n";
		}
		return retVal;
	}

}
