/*
 * Type 0 reply message whose own wire field is an optional EServerType: a presence byte, then the
 * encoded type when present. It has only a buffer constructor, so instances come from decoding. As
 * an AddressListener it receives a ServerInfo when a SingleServerMessage is dispatched to it, and
 * stores it wrapped in a new SingleServerMessage. toBytes and toString leave that field out.
 */
package app.wire.message;

import app.servers.AddressListener;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;

public class ServerTypeMessage extends BaseMessage implements AddressListener
{
    private EServerType serverType;
    private SingleServerMessage singleServer;

    public void onAddress(ServerInfo info)
    {
        singleServer = new SingleServerMessage(info);
    }

    @Override
    public PartitioningKey getResult()
    {
        throw new NotPossibleException();
    }

    @Override
    public byte getType()
    {
        return 0;
    }

    public ServerTypeMessage(ByteBuffer serializedMessage)
    {
        super(serializedMessage);
        assert (serializedMessage != null);
        // A zero flag means no server type follows and serverType stays null; any other value is
        // followed by the EServerType data.
        if (serializedMessage.get() == 0)
        {
            serverType = null;
        }
        else
        {
            serverType = EServerType.createFromData(serializedMessage);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer)
    {
        super.toBytes(buffer);
        assert (buffer != null);
        if (serverType != null)
        {
            // Writes 1 before the encoded type so the reader's nonzero check picks it up; a null
            // type writes only 0.
            buffer.put((byte) 1);
            serverType.toBytes(buffer);
        }
        else
        {
            buffer.put((byte) 0);
        }
    }

    @Override
    public String toString()
    {
        String result;
        result = super.toString();
        result += new StringBuilder().append("\t\t").append("eservertype1").append(": ").append(serverType).append("\n").toString();
        return result;
    }
}
