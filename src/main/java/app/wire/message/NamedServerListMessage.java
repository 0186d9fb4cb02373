/*
 * Type 4 reply message whose wire form is only the ReplyMessage fields; its constructors, toBytes
 * and toString add nothing beyond the superclass. As a ServerListListener it receives servers and
 * a name when a NamedServerListMessageV2 is dispatched to it. It keeps them wrapped in a new
 * NamedServerListMessageV2. getResult throws NotPossibleException.
 */
package app.wire.message;

import app.servers.ServerListListener;
import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;

public class NamedServerListMessage extends BaseMessage implements ServerListListener
{
    /**
     * Set only by onServers and not written by toBytes, so it does not survive serialization.
     */
    private NamedServerListMessageV2 namedServers;

    public void onServers(ServerInfo[] servers, String name)
    {
        namedServers = new NamedServerListMessageV2(servers, name);
    }

    @Override
    public PartitioningKey getResult()
    {
        throw new NotPossibleException();
    }

    /**
     * Must equal case 4 in MessageFactory.parseMessage, or a decoded buffer becomes a different class.
     */
    @Override
    public byte getType()
    {
        return 4;
    }

    public NamedServerListMessage()
    {
        super();
    }

    public NamedServerListMessage(ByteBuffer serializedMessage)
    {
        super(serializedMessage);
        assert (serializedMessage != null);
    }

    @Override
    public void toBytes(ByteBuffer buffer)
    {
        super.toBytes(buffer);
        assert (buffer != null);
    }

    @Override
    public String toString()
    {
        return super.toString();
    }
}
