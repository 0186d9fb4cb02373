package app.protocol.messages2;

import app.notifications.InvitationNotificationCallback;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Subscription;

import java.nio.ByteBuffer;

/**
 * Type 4: asks for the pending invitations with nothing but a start and an end signature marker,
 * each behind its own presence byte. The reply is a SubscriptionListMessage (type 5).
 */
public class SignedRequestMessage extends NotificationMessage implements InvitationNotificationCallback {

	private AbstractSignedMessage startMarker;
	private AbstractSignedMessage endMarker;
	private SubscriptionListMessage invitations;

	/**
	 * The marker is cloned once and that copy serves as start and end marker. A null marker throws
	 * NullPointerException.
	 */
	public SignedRequestMessage(AbstractSignedMessage marker) {
		this.startMarker = marker.clone();
		this.endMarker = this.startMarker;
	}

	public byte getType() {
		return 4;
	}

	/**
	 * Kept only on the object; neither serialized nor decoded.
	 */
	public void onInvitations(Subscription[] invitations) {
		this.invitations = new SubscriptionListMessage(invitations);
	}

	public SignedRequestMessage(ByteBuffer source) {
		super(source);
		assert source != null;
		if (source.get() == 0) {
			this.startMarker = null;
		} else {
			this.startMarker = AbstractSignedMessage.readMessage(source);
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
		if (this.startMarker == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			this.startMarker.toBytes(dest);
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
		result += "\t\taaaSignatureStartMarker: " + this.startMarker + "\n";
		result += "\t\tzzzSignatureEndMarker: " + this.endMarker + "\n";
		return result;
	}

}
