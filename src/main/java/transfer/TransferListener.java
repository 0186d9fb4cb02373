package transfer;

import net.renvatec.message.ArrivalMessage;
import net.renvatec.message.EmptyMessage;
import net.renvatec.message.JumpMessage;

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
