/*
 * Callbacks a transfer endpoint gets from its peer; SendableTransfer passes arrival reports and
 * jump requests to its picker, and stops the transfer on cancel or abortWith.
 */
package transfer;

import net.stream.message.ArrivalMessage;
import net.stream.message.EmptyMessage;
import net.stream.message.JumpMessage;

import com.lanladex.data.dht.Contact;

/**
 * Receives the messages concerning a transfer.
 */
public interface TransferListener extends Contact {

    public void onData(ArrivalMessage msg);
    public void onAck(JumpMessage msg);
    public void onCancel(EmptyMessage msg);
    public void abortWith(String error);
}
