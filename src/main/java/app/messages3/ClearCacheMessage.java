/*
 * Signals without a payload of its own: type code 37, only base class fields on the wire, and
 * dispatch casts the callback to ResumeCallback and calls onResume, so any other callback type
 * raises ClassCastException.
 */
package app.messages3;

import app.rpc.command.ResumeCallback;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ClearCacheMessage extends ProtocolMessage {

    public ClearCacheMessage() {

    }

    @Override
    public void dispatch(Object callback) {
        ((ResumeCallback) callback).onResume();
    }

    @Override
    public byte getType() {
        return 37;
    }


    public ClearCacheMessage( ByteBuffer buffer ) {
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
