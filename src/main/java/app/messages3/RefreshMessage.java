/*
 * Carries no body beyond the base class fields and has type code 49; dispatch casts the callback
 * to CloseCallback and calls onClosed, raising ClassCastException for any other callback type.
 */
package app.messages3;

import app.rpc.command.CloseCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class RefreshMessage extends ProtocolMessage {

    public RefreshMessage() {

    }

    @Override
    public void dispatch(Object callback) {
        ((CloseCallback) callback).onClosed();
    }

    @Override
    public byte getType() {
        return 49;
    }


    public RefreshMessage( ByteBuffer buffer ) {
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
