/*
 * Request side of the notification client. Each method takes the callback that should receive the
 * answer, plus the values for one outgoing message. NotificationService implements it by sending
 * one message per call, so callers can depend on this interface instead of the concrete client.
 */
package app.notifications;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Subscription;

public interface NotificationServiceApi {

    /**
     * index and packageType are carried in the message next to the two keys.
     */
    public void requestDualKey(ConflictNotificationCallback callback, ElementKey key1, ElementKey key2, int index, byte packageType);

    public void requestSignedNumber(ItemNotificationCallback callback, int number, AbstractSignedMessage signedMessage);

    public void requestSignedRequest(InvitationNotificationCallback callback, AbstractSignedMessage signedMessage);

    public void requestSubscriptionSync(SyncProgressCallback callback, Subscription subscription, AbstractSignedMessage signedMessage);

    public void requestSingleSubscription(HeartbeatCallback callback, Subscription subscription, AbstractSignedMessage signedMessage);

    public void requestSubscriptions(NotificationsClearedCallback callback, Subscription[] subscriptions, AbstractSignedMessage signedMessage);

    public void requestKeyIntArray(UpdateNotificationCallback callback, ElementKey rootKey, int[] lastNumbers);
}
