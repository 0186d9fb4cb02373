/*
 * Notification message type 0, carrying an optional start signature marker, an optional
 * Subscription and an optional end signature marker. toBytes writes each field after the inherited
 * header with its own presence byte, in the order start marker, subscription, end marker. The
 * ByteBuffer constructor reads them back in that order. As a SyncProgressCallback, onProgress
 * records a start and end pair as an IntPairMessage in range, which is neither serialised nor
 * included in toString.
 */
package app.protocol.messages2;

import app.notifications.SyncProgressCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Subscription;

import java.nio.ByteBuffer;

public class SignedSubscriptionMessage2 extends NotificationMessage implements SyncProgressCallback {

	public byte getType() {
		return 0;
	}

	/**
	 * Always throws NotPossibleException, so this message has no partitioning key.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	/**
	 * Custom Attributes
	 */
	private AbstractSignedMessage startMarker;
	private Subscription subscription;
	private AbstractSignedMessage endMarker;
	private IntPairMessage range;

	/**
	 * Calls clone on marker, so it must not be null. The single clone becomes both the start and
	 * the end marker, so both fields share one object.
	 */
	public SignedSubscriptionMessage2(Subscription subscription, AbstractSignedMessage marker) {
		this.subscription = subscription;
		this.startMarker = marker.clone();
		this.endMarker = this.startMarker;
	}

	/**
	 * Replaces any earlier range; for example, onProgress(3, 10) stores a pair holding 3 and 10.
	 */
	public void onProgress(int start, int end) {
		this.range = new IntPairMessage(start, end);
	}

	public SignedSubscriptionMessage2(ByteBuffer source) {
		super(source);
		assert source != null;
		// A presence byte of 0 leaves the field null; any other value reads the field from the
		// following bytes.
		if (source.get() == 0) {
			this.startMarker = null;
		} else {
			this.startMarker = AbstractSignedMessage.readMessage(source);
		}
		if (source.get() == 0) {
			this.subscription = null;
		} else {
			// The subscription is decoded by Subscription.readSubscription, the counterpart of its
			// toBytes call below.
			this.subscription = Subscription.readSubscription(source);
		}
		if (source.get() == 0) {
			this.endMarker = null;
		} else {
			this.endMarker = AbstractSignedMessage.readMessage(source);
		}
	}

	@Override
	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
		assert dest != null;
		// Write order must match the read order in the ByteBuffer constructor, or every later
		// field would be misread.
		if (this.startMarker == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			this.startMarker.toBytes(dest);
		}
		if (this.subscription == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			this.subscription.toBytes(dest);
		}
		if (this.endMarker == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			this.endMarker.toBytes(dest);
		}
	}

	public String toString() {
		String result = super.toString();
		// Null fields appear as the text null in this output.
		result += "\t\taaaSignatureStartMarker: " + this.startMarker + "\n";
		result += "\t\tsubscription1: " + this.subscription + "\n";
		result += "\t\tzzzSignatureEndMarker: " + this.endMarker + "\n";

		return result;
	}

}
