/*
 * Type 7 message carrying an optional server array and an optional name, which dispatch passes to
 * a ServerRemoveListener. After the ProtocolMessage fields it encodes a presence byte, a count and
 * ServerInfo entries, then a presence byte and a UTF-16 name. The buffer constructor and toBytes
 * must keep this order identical.
 */
package app.wire.message;

import app.servers.ServerRemoveListener;
import com.lanladex.common.addresses.ServerInfo;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class NamedServerListReplyMessage extends ProtocolMessage
{
    private ServerInfo[] servers;
    private String name;

    public NamedServerListReplyMessage(ServerInfo[] servers, String name)
    {
        super();
        this.servers = servers;
        this.name = name;
    }

    /**
     * The listener is cast to ServerRemoveListener, which TaggedServerListMessage implements;
     * other listener types throw ClassCastException.
     */
    @Override
    public void dispatch(Object listener)
    {
        ((ServerRemoveListener) listener).onServerRemove(servers, name);
    }

    @Override
    public byte getType()
    {
        return 7;
    }

    public NamedServerListReplyMessage(ByteBuffer serializedMessage)
    {
        super(serializedMessage);
        assert (serializedMessage != null);
        // A zero presence byte yields a null array rather than an empty one.
        if (serializedMessage.get() != 0)
        {
            int l = com.lanladex.common.tools.BufferCodec.readCompactInt(serializedMessage);
            // Rejects negative counts and counts above the remaining byte total before allocating;
            // with 3 bytes left, a count of 4 throws BufferUnderflowException.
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
        // Nonzero means a UTF-16 name follows; zero leaves name null.
        if (serializedMessage.get() != 0)
        {
            name = com.lanladex.common.tools.BufferCodec.readUtf16String(serializedMessage);
        }
        else
        {
            name = null;
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer)
    {
        super.toBytes(buffer);
        assert (buffer != null);
        if (servers != null)
        {
            // Presence flag 1 is written, then the length with putVarInt, then every entry.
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
        if (name != null)
        {
            buffer.put((byte) 1);
            com.lanladex.common.tools.BufferCodec.writeUtf16String(name, buffer);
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
            // The array section appears only when servers is non-null, as a "[n]:" header plus n
            // entry lines.
            result += new StringBuilder().append("\t\t").append("MinimalServerInfo").append('[').append(servers.length).append(']').append(':').append("\n").toString();
            for (ServerInfo server : servers)
            {
                result += new StringBuilder().append("\t\t\t").append("var2").append(": ").append(server).append("\n").toString();
            }
        }
        result += new StringBuilder().append("\t\t").append("string1").append(": ").append(name).append("\n").toString();
        return result;
    }
}
