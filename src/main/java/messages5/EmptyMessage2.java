/*
 * A protocol message of type 65 that carries no fields of its own; it serialises only what
 * ProtocolMessage writes, and dispatching it calls onRetry on the receiving RetryListener.
 */
package messages5;

import com.lanladex.domain.content.remote.contentserver.RetryListener;
import java.nio.ByteBuffer;
import message.ProtocolMessage;

public class EmptyMessage2 extends ProtocolMessage {

    public EmptyMessage2() {
    }

    @Override
    public void dispatch(Object o) {
        // The target must implement RetryListener, otherwise this cast throws ClassCastException.
        RetryListener h = (RetryListener) o;
        h.onRetry();
    }

    @Override
    public byte getType() {
        return 65;
    }

    public EmptyMessage2(ByteBuffer buffer) {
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
