/*
 * Carries an optional array of Subscription values as protocol message type 5 and passes it to an
 * InvitationNotificationCallback on dispatch. After the inherited header, toBytes writes a
 * presence byte, then a count and each Subscription in turn. The ByteBuffer constructor reads that
 * same layout back, rejecting counts that are negative or larger than the remaining bytes.
 * Subscriptions are decoded with Subscription.readSubscription and encoded with their own toBytes.
 */
package app.protocol.messages2;

import app.notifications.InvitationNotificationCallback;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Subscription;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SubscriptionListMessage extends message.ProtocolMessage {

	/**
	 * Unchecked cast; a callback of any other type causes ClassCastException.
	 */
	@Override
	public void dispatch(Object callback) {
		((InvitationNotificationCallback) callback).onInvitations(this.subscriptions);
	}

	public byte getType() {
		return 5;
	}

	/**
	 * Custom Attributes
	 */
	private Subscription[] subscriptions;

	public SubscriptionListMessage(Subscription[] subscriptions) {
		this.subscriptions = subscriptions;
	}

	public SubscriptionListMessage(ByteBuffer source) {
		super(source);
		assert source != null;
		if (source.get() == 0) {
			this.subscriptions = null;
		} else {
			final int subscriptionsLength = BufferCodec.readCompactInt(source);
			// Checked before allocation, so a count of 8 with only 2 bytes left throws
			// BufferUnderflowException instead of creating the array.
			if (subscriptionsLength < 0 || subscriptionsLength > source.remaining()) {
				throw new BufferUnderflowException();
			}
			this.subscriptions = new Subscription[subscriptionsLength];
			for (int itemCounter = 0; itemCounter < subscriptionsLength; itemCounter++) {
				this.subscriptions[itemCounter] = Subscription.readSubscription(source);
			}
		}
	}

	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
		assert dest != null;
		// A null array writes a single 0, while an empty one writes 1 followed by a zero count;
		// the reader keeps them distinct.
		if (this.subscriptions == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			final int subscriptionsLength = this.subscriptions.length;
			// Each element's toBytes runs in array order, and the reader fills slots in that same
			// order.
			BufferCodec.putVarInt(subscriptionsLength, dest);
			for (Subscription item : subscriptions) {
				item.toBytes(dest);
			}
		}
	}

	public String toString() {
		String result = super.toString();
		// When the array is null, only the inherited text is returned.
		if (this.subscriptions == null) {
			return result;
		}
		final int subscriptionsLength = this.subscriptions.length;
		result += "\t\tSubscription[" + subscriptionsLength + "]:\n";
		for (final Subscription item : this.subscriptions) {
			result += "\t\t\tvar2: " + item +"\n";
		}

		return result;
	}

}
