/*
 * Type 8 reply message that carries one int on the wire after the ReplyMessage fields. The buffer
 * constructor reads that int and toBytes writes it in the same position. It is also a
 * ServerUpdateListener: when a NamedServerArrayMessage is dispatched to it, the servers and name
 * are wrapped in a new NamedServerArrayMessage and kept in a field. toBytes and toString leave
 * that field out. getResult is not supported and throws NotPossibleException.
 */
package app.wire.message;

import app.servers.ServerUpdateListener;
import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;

public class IntNamedServerMessage extends BaseMessage implements ServerUpdateListener
{
    private NamedServerArrayMessage namedServers;
    private int intValue;

    public IntNamedServerMessage(int val)
    {
        super();
        intValue = val;
    }

    public void onServerUpdate(ServerInfo[] servers, String name)
    {
        namedServers = new NamedServerArrayMessage(servers, name);
    }

    @Override
    public PartitioningKey getResult()
    {
        throw new NotPossibleException();
    }

    @Override
    public byte getType()
    {
        // Matches case 8 in MessageFactory.parseMessage, which sends buffers of this type to the
        // ByteBuffer constructor below.
        return 8;
    }

    public IntNamedServerMessage(ByteBuffer serializedMessage)
    {
        super(serializedMessage);
        assert (serializedMessage != null);
        intValue = com.lanladex.common.tools.BufferCodec.readIntValue(serializedMessage);
    }

    @Override
    public void toBytes(ByteBuffer buffer)
    {
        super.toBytes(buffer);
        assert (buffer != null);
        com.lanladex.common.tools.BufferCodec.putInt(intValue, buffer);
    }

    @Override
    public String toString()
    {
        String result;
        result = super.toString();
        result += new StringBuilder().append("\t\t").append("int1").append(": ").append(intValue).append("\n").toString();
        return result;
    }

}
