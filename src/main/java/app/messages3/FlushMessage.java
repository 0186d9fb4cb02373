/*
 * Carries no body beyond the base class fields and has type code 71; dispatch casts the callback
 * to ReconnectCallback and calls onReconnect, raising ClassCastException for any other callback
 * type.
 */
package app.messages3;

import app.rpc.command.ReconnectCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class FlushMessage extends ProtocolMessage {

    public FlushMessage() {

    }

    @Override
    public void dispatch(Object callback) {
        ((ReconnectCallback) callback).onReconnect();
    }

    @Override
    public byte getType() {
        return 71;
    }


    public FlushMessage( ByteBuffer buffer ) {
        super( buffer );

        assert (buffer != null);
    }


    public void toBytes( ByteBuffer buffer ) {
        super.toBytes( buffer );

        assert (buffer != null);
    }


    public String toString() {
        String result = super.toString();

        return result;
    }
}
