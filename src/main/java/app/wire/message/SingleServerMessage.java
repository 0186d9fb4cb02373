/*
 * Type 1 message carrying one optional ServerInfo, which dispatch hands to an AddressListener. Its
 * wire field is a presence byte and, when that byte is nonzero, the ServerInfo bytes. The buffer
 * constructor and toBytes keep that layout in step.
 */
package app.wire.message;

import app.servers.AddressListener;
import com.lanladex.common.addresses.ServerInfo;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class SingleServerMessage extends ProtocolMessage
{
    private ServerInfo server;

    public SingleServerMessage(ServerInfo server)
    {
        super();
        this.server = server;
    }

    /**
     * The listener must be an AddressListener, such as ServerTypeMessage, or the cast throws
     * ClassCastException.
     */
    @Override
    public void dispatch(Object listener)
    {
        ((AddressListener) listener).onAddress(server);
    }

    @Override
    public byte getType()
    {
        return 1;
    }

    public SingleServerMessage(ByteBuffer serializedMessage)
    {
        super(serializedMessage);
        assert (serializedMessage != null);
        // Zero leaves server null; any other flag value means ServerInfo bytes follow.
        if (serializedMessage.get() == 0)
        {
            server = null;
        }
        else
        {
            server = ServerInfo.fromBytes(serializedMessage);
        }
    }

    @Override
    public void toBytes(ByteBuffer buffer)
    {
        super.toBytes(buffer);
        assert (buffer != null);
        if (server != null)
        {
            // Flag 1 precedes the server bytes; a null server is written as the single byte 0.
            buffer.put((byte) 1);
            server.toBytes(buffer);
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
        result += new StringBuilder().append("\t\t").append("minimalserverinfo0").append(": ").append(server).append("\n").toString();
        return result;
    }
}
