/*
 * Carries a single int with type code 65 and hands it to SeekCallback.onSeek on dispatch; unlike
 * the object-carrying messages it has no presence byte, because a primitive int cannot be null.
 */
package app.messages3;

import app.rpc.command.SeekCallback;
import com.lanladex.common.tools.BufferCodec;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class IntValueMessage extends ProtocolMessage {

    private int intValue;


    public IntValueMessage( int param ) {
        this.intValue = param;
    }

    @Override
    public void dispatch(Object callback) {
        ((SeekCallback) callback).onSeek(intValue);
    }

    @Override
    public byte getType() {
        return 65;
    }


    public IntValueMessage( ByteBuffer buffer ) {
        super( buffer );

        assert (buffer != null);

        // Reads with BufferCodec.readIntValue while toBytes writes with BufferCodec.putInt, so
        // these two codec calls must keep agreeing on the encoding.
        this.intValue = BufferCodec.readIntValue( buffer );
    }


    public void toBytes( ByteBuffer buffer ) {
        super.toBytes( buffer );

        assert (buffer != null);

        BufferCodec.putInt( this.intValue, buffer );
    }


    public String toString() {
        String result = super.toString();

        result += "\t\tint0: " + this.intValue + "\n";

        return result;
    }
}
