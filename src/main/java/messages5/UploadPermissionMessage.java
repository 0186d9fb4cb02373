/*
 * Carries one optional permission certificate behind a presence byte, and when dispatched passes
 * it to an UploadPermissionReceiver's initHandler, which is how AddressHashMessage gets its
 * handler. It can be built from a certificate or decoded from a buffer, and toBytes writes the
 * same layout that the buffer constructor reads.
 */
package messages5;

import com.lanladex.data.misc.certificates.PermissionCertificate;

import message.ProtocolMessage;
import receivers.UploadPermissionReceiver;

import java.nio.ByteBuffer;

public class UploadPermissionMessage extends ProtocolMessage
{
	@Override
	public void dispatch(Object chain)
	{
		((UploadPermissionReceiver)chain).initHandler(permission);
	}
	@Override
	public byte getType()
	{
		return 35;
	}

	private PermissionCertificate permission;

	public UploadPermissionMessage(PermissionCertificate permission)
	{
		this.permission=permission;
	}

	/**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public UploadPermissionMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

		permission = buffer.get()==0?null:PermissionCertificate.fromBytes(buffer);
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

		if (permission==null)
			buffer.put((byte)0);
		else
		{
			buffer.put((byte)1);
			permission.toBytes(buffer);
		}
	}


	@Override
	public String toString()
	{
		String retVal="";
		retVal=super.toString();

		retVal+="\t\tuploadpermission0: "+permission+"\n";
		return retVal;
	}

}
