/*
 * Carries no body beyond the base class fields and has type code 59; dispatch casts the callback
 * to LogoutCallback and calls onLogout, raising ClassCastException for any other callback type.
 */
package app.messages3;

import app.rpc.command.LogoutCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ResetSessionMessage extends ProtocolMessage {

    public ResetSessionMessage() {

    }

    @Override
    public void dispatch(Object callback) {
        ((LogoutCallback) callback).onLogout();
    }

    @Override
    public byte getType() {
        return 59;
    }


    public ResetSessionMessage( ByteBuffer buffer ) {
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
