/*
 * Protocol message with no body of its own: it encodes and decodes only the superclass part, and
 * on dispatch it calls onReady on a ReadyListener.
 */
package messages3;

import message.ProtocolMessage;
import app.identity.rpc.ReadyListener;

import java.nio.ByteBuffer;

public class InvitationAcceptMessage extends ProtocolMessage {

    /*
     * The actual data is below.
     */

    /*
     * A message without proper data.
     */

    /*
     * The code below is boiler plate.
     */

    @Override
    public byte getType() {
        return 55;
    }

    public InvitationAcceptMessage() {
        super();
    }

    /**
     * The cast throws ClassCastException unless the service is a ReadyListener.
     */
    @Override
    public void dispatch(Object service) {
        ((ReadyListener) service).onReady();
    }

    public InvitationAcceptMessage(ByteBuffer data) {
        super(data);

        assert data != null;

    }

    @Override
    public void toBytes(ByteBuffer data) {
        super.toBytes(data);

        assert data != null;

    }

    @Override
    public String toString() {
        return super.toString();
    }

}
