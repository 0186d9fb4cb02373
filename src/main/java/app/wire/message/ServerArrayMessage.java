/*
 * Type 3 message carrying an optional server array and no name, delivered to an
 * AddressArrayListener by dispatch. On the wire, after the ProtocolMessage fields, it is a
 * presence byte followed, when nonzero, by a count and that many ServerInfo entries. The buffer
 * constructor and toBytes read and write these in the same order.
 */
package app.wire.message;

import app.servers.AddressArrayListener;
import com.lanladex.common.addresses.ServerInfo;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ServerArrayMessage extends ProtocolMessage
{
    private ServerInfo[] servers;

    public ServerArrayMessage(ServerInfo[] servers)
    {
        super();
        this.servers = servers;
    }

    /**
     * The listener must implement AddressArrayListener, as ServerListMessage does, or the cast
     * throws ClassCastException.
     */
    @Override
    public void dispatch(Object listener)
    {
        ((AddressArrayListener) listener).onAddresses(servers);
    }

    @Override
    public byte getType()
    {
        return 3;
    }

    public ServerArrayMessage(ByteBuffer serializedMessage)
    {
        super(serializedMessage);
        assert (serializedMessage != null);
        // Zero means no array and sets servers to null; an empty array is instead encoded as flag
        // 1 with count 0.
        if (serializedMessage.get() != 0)
        {
            int l = com.lanladex.common.tools.BufferCodec.readCompactInt(serializedMessage);
            // Counts that are negative or exceed the remaining bytes are rejected before
            // allocation, e.g. a count of 20 with 8 bytes left throws BufferUnderflowException.
            if (l < 0 || l > serializedMessage.remaining())
            {
                throw new BufferUnderflowException();
            }
            servers = new ServerInfo[l];
            for (int i = 0; i < l; i++)
            {
                ServerInfo minimalServerInfo = ServerInfo.fromBytes(serializedMessage);
                servers[i] = minimalServerInfo;
            }
        }
        else
        {
            servers = null;
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer)
    {
        super.toBytes(buffer);
        assert (buffer != null);
        if (servers != null)
        {
            // Flag 1, then the length via putVarInt, then each entry; a null array writes only the
            // 0 flag.
            buffer.put((byte) 1);
            com.lanladex.common.tools.BufferCodec.putVarInt(servers.length, buffer);
            for (ServerInfo server : servers)
            {
                server.toBytes(buffer);
            }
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
        if (servers != null)
        {
            // With two servers this prints a "[2]:" header and two entry lines; null servers
            // prints nothing past the superclass text.
            result += new StringBuilder().append("\t\t").append("MinimalServerInfo").append('[').append(servers.length).append(']').append(':').append("\n").toString();
            for (ServerInfo server : servers)
            {
                result += new StringBuilder().append("\t\t\t").append("var2").append(": ").append(server).append("\n").toString();
            }
        }
        return result;
    }
}
