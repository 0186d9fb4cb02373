/*
 * A message with no body: only the inherited header is read and written, and dispatching it asks a
 * QuotaListener to adjust its quotas.
 */
package messages5;

import listeners.QuotaListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class NoPayloadMessage extends ProtocolMessage
{
    public NoPayloadMessage() {
    }
    
    /**
     * No data is passed along; the call is the whole effect.
     */
    @Override
    public void dispatch(final Object arg) {
        ((QuotaListener)arg).adjustQuotas();
    }
    
    @Override
    public byte getType() {
        return 13;
    }
    
    public NoPayloadMessage(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
    }
    
    @Override
    public void toBytes(final ByteBuffer byteBuffer) {
        super.toBytes(byteBuffer);
        assert byteBuffer != null;
    }
    
    @Override
    public String toString() {
        return super.toString();
    }
}
