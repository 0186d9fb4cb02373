/*
 * Client for the notification server that turns each request into one protocol message and sends
 * it over the inherited connection together with the caller's callback. Each request method builds
 * its own message type and pairs it with one callback interface. Every message is addressed to
 * server type NOTIFICATION. The methods return nothing, so any reply can reach the caller only
 * through the callback.
 */
package app.notifications;

import app.protocol.messages2.DualElementKeyMessage;
import app.protocol.messages2.ElementKeyIntArrayMessage;
import app.protocol.messages2.MessageFactory;
import app.protocol.messages2.SignedNumberMessage;
import app.protocol.messages2.SignedRequestMessage;
import app.protocol.messages2.SignedSingleSubscriptionMessage;
import app.protocol.messages2.SignedSubscriptionMessage;
import app.protocol.messages2.SignedSubscriptionMessage2;
import client.AbstractClient;
import com.lanladex.common.addresses.EServerType;
import com.lanladex.common.addresses.EServiceType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Subscription;

public class NotificationService extends AbstractClient implements NotificationServiceApi {

    public NotificationService(boolean suppressBadIncomingProtocol) {
        // MessageFactory becomes the protocol factory; the null second argument and the flag are
        // passed to AbstractClient as given.
        super(new MessageFactory(), null, suppressBadIncomingProtocol);
    }

    @Override
    public EServerType getServerType() {
        return EServerType.NOTIFICATION;
    }

    @Override
    public EServiceType getServiceType() {
        return EServiceType.FRONTEND;
    }

    public void requestDualKey(ConflictNotificationCallback callback, ElementKey key1, ElementKey key2, int index, byte packageType) {
        // Every request here addresses getServerType(), so a subclass that overrides it would
        // redirect all of these messages.
        connection.send(protocolFactory, getServerType(), new DualElementKeyMessage(key1, key2, index, packageType), callback);
    }

    public void requestSignedNumber(ItemNotificationCallback callback, int number, AbstractSignedMessage signedMessage) {
        connection.send(protocolFactory, getServerType(), new SignedNumberMessage(number, signedMessage), callback);
    }

    public void requestSignedRequest(InvitationNotificationCallback callback, AbstractSignedMessage signedMessage) {
        connection.send(protocolFactory, getServerType(), new SignedRequestMessage(signedMessage), callback);
    }

    public void requestSubscriptionSync(SyncProgressCallback callback, Subscription subscription, AbstractSignedMessage signedMessage) {
        // The single subscription travels in SignedSubscriptionMessage2 with a progress callback,
        // while requestSubscriptions below sends an array in SignedSubscriptionMessage and uses
        // NotificationsClearedCallback.
        connection.send(protocolFactory, getServerType(), new SignedSubscriptionMessage2(subscription, signedMessage), callback);
    }

    public void requestSingleSubscription(HeartbeatCallback callback, Subscription subscription, AbstractSignedMessage signedMessage) {
        connection.send(protocolFactory, getServerType(), new SignedSingleSubscriptionMessage(subscription, signedMessage), callback);
    }

    public void requestSubscriptions(NotificationsClearedCallback callback, Subscription[] subscriptions, AbstractSignedMessage signedMessage) {
        connection.send(protocolFactory, getServerType(), new SignedSubscriptionMessage(subscriptions, signedMessage), callback);
    }

    public void requestKeyIntArray(UpdateNotificationCallback callback, ElementKey rootKey, int[] lastNumbers) {
        // The root key and the lastNumbers array are sent together in one
        // ElementKeyIntArrayMessage.
        connection.send(protocolFactory, getServerType(), new ElementKeyIntArrayMessage(rootKey, lastNumbers), callback);
    }
}
