/*
 * Sends the pending subscription changes of the poller's batch through a new notification service,
 * signed with the given message. The service is then disposed. The batch is the one captured when
 * the task was built.
 */
package app.notifications2;

import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import app.logging.ErrorReporter;
import app.notifications.NotificationService;

import java.io.IOException;

class DispatchTask implements Runnable {
	SubscriptionManager registry;
	final SubscriptionPoller poller;
	private final AbstractSignedMessage signature;

	DispatchTask(SubscriptionPoller that, AbstractSignedMessage signature)
	{
		this.poller = that;
		this.signature = signature;
		this.registry =  poller.batch;
	}
	
	public void run() {
		try {
			// Holding the registry lock keeps the pending check and the send together; remote
			// errors are reported and the service is disposed in every case.
			synchronized (registry) 
			{
				if (registry.hasPending())
				{
					NotificationService service = new NotificationService(true);
					try {
						registry.sendPending(service, signature);
					} catch (RemoteException e) 
					{
						ErrorReporter.reportError(e);
					} catch (IOException ex) {
					}
					finally
					{
						service.dispose();
					}
				}
			}
		} catch (InterruptedException e) {
			// Sets the interrupt flag again so the thread running this task can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}

}
