/*
 * A message with no fields of its own. Dispatch calls onLogout on the receiver, which must be a
 * LogoutListener, and its bytes are only those the superclass reads and writes.
 */
package messages3;

import app.identity.rpc.LogoutListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class RefreshMessage extends ProtocolMessage {

    public RefreshMessage() {
    }

    @Override
    public void dispatch(Object r) {
        ((LogoutListener) r).onLogout();
    }

    @Override
    public byte getType() {
        return 21;
    }

    public RefreshMessage(ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
    }

    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
