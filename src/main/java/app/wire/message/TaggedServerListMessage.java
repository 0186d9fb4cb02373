/*
 * Type 6 reply message whose own wire field is one int, read after the ReplyMessage fields and
 * written back by toBytes in the same spot. It has only a buffer constructor. As a
 * ServerRemoveListener it receives servers and a name when a NamedServerListReplyMessage is
 * dispatched to it, and keeps them in a new NamedServerListReplyMessage that is not serialized.
 * getResult throws NotPossibleException.
 */
package app.wire.message;

import app.servers.ServerRemoveListener;
import com.lanladex.common.addresses.ServerInfo;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;

import java.nio.ByteBuffer;

public class TaggedServerListMessage extends BaseMessage implements ServerRemoveListener
{
    private int intValue;
    private NamedServerListReplyMessage namedServerList;

    @Override
    public byte getType()
    {
        // Matches case 6 in MessageFactory.parseMessage; the two values must stay equal for
        // decoding to produce this class.
        return 6;
    }

    public void onServerRemove(ServerInfo[] servers, String name)
    {
        namedServerList = new NamedServerListReplyMessage(servers, name);
    }

    @Override
    public PartitioningKey getResult()
    {
        throw new NotPossibleException();
    }

    public TaggedServerListMessage(ByteBuffer serializedMessage)
    {
        super(serializedMessage);
        assert (serializedMessage != null);
        // The int is the only field past the superclass data, so toBytes must write exactly this
        // one value after super.toBytes.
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
