/*
 * Type 2 reply message with no fields of its own on the wire; constructors, toBytes and toString
 * only defer to the superclass. As an AddressArrayListener it receives a server array when a
 * ServerArrayMessage is dispatched to it, and keeps it wrapped in a new ServerArrayMessage.
 * getResult throws NotPossibleException.
 */
package app.wire.message;

import app.servers.AddressArrayListener;
import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;

public class ServerListMessage extends BaseMessage implements AddressArrayListener
{
    /**
     * Assigned only in onAddresses and never serialized, so a decoded instance starts with it
     * null.
     */
    private ServerArrayMessage serverInfo;

    public void onAddresses(ServerInfo[] servers)
    {
        serverInfo = new ServerArrayMessage(servers);
    }

    @Override
    public PartitioningKey getResult()
    {
        throw new NotPossibleException();
    }

    /**
     * Must equal case 2 in MessageFactory.parseMessage, or a decoded buffer becomes a different class.
     */
    @Override
    public byte getType()
    {
        return 2;
    }

    public ServerListMessage()
    {
        super();
    }

    public ServerListMessage(ByteBuffer serializedMessage)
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
