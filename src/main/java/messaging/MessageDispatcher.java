/*
 * Routes an incoming RecipientMessage by its type code. -95 removes the sender's entry for the
 * source address from the owner's store. -93 updates the owner's stamps and then refreshes that
 * element. -97 applies the payload to the current session. Any other type is ignored.
 */
package messaging;

import app.net.address.Address;
import app.logging.ErrorReporter;
import app.message2.PayloadMessage;
import app.message2.RecipientMessage;
import app.message2.StampsMessage;
import services.ServiceLocator;

public class MessageDispatcher {

	private UserMessageService owner;

	public MessageDispatcher(UserMessageService outer) {
		owner = outer;
	}

	public void dispatch(Address source, RecipientMessage imsg) {
		ErrorReporter.getLogger().fine("Dispatching message: "+imsg);
		switch(imsg.getType()) {
			// Each case casts to the class its code stands for; a mismatch throws
			// ClassCastException.
			case -95:
				owner.getStore().remove(imsg.getSender(), source);
				break;
			case -93:
				handleRemoval((StampsMessage) imsg);
				break;
            case -97: {
                PayloadMessage payload = (PayloadMessage) imsg; 
                ServiceLocator.getSession().applyChanges(payload.getPayload());
                break;
            }
            default:
                break;
            }
	}

    /**
     * Stamps are updated before refreshElement runs for the same owner. The result is always true,
     * and dispatch discards it.
     */
    private boolean handleRemoval(StampsMessage msg) {
        ServiceLocator.getMetaService().getStampStore().updateStamps(msg.getOwner(), msg.getStamps(), false);
        ServiceLocator.getContentService().refreshElement(msg.getOwner());
        return true;
    }
}
