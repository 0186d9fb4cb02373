/*
 * Wraps one optional UploadsMessage, with a presence byte before it on the wire, and when
 * dispatched hands it to a MachineUploadsReceiver through initHandler. It extends ProtocolMessage
 * directly rather than the base message class.
 */
package messages5;

import app.protocol.messages3.UploadsMessage;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import message.ProtocolMessage;
import receivers.MachineUploadsReceiver;

import java.nio.ByteBuffer;

public class MachineUploadsMessage extends ProtocolMessage
{

	@Override
	public void dispatch(Object chain)
	{
		((MachineUploadsReceiver)chain).initHandler(uploads);
	}
	@Override
	public byte getType()
	{
		return 29;
	}

	private UploadsMessage uploads;

	public MachineUploadsMessage(UploadsMessage uploads)
	{
		this.uploads = uploads;
	}

	/**
	 * Construct an object of this class from ByteBuffer
	 * @param buffer
	 */
	public MachineUploadsMessage(ByteBuffer buffer)
	{
		super(buffer);
		assert buffer!=null;

        // The payload is decoded by the shared serialization manager and then cast, so bytes that
        // decode to another type fail with ClassCastException; toBytes writes it back through the
        // payload's own toBytes.
        uploads = buffer.get()==0?null:(UploadsMessage)ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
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

        if (uploads==null)
            buffer.put((byte)0);
        else
        {
            buffer.put((byte)1);
            uploads.toBytes(buffer);
        }
	}


	@Override
	public String toString()
	{
		String retVal="";
		retVal=super.toString();

		retVal+="\t\tmachineuploads0: "+uploads+"\n";
		return retVal;
	}

}
