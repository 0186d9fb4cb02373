/*
 * Notification message type 12, built from an optional start signature marker, an optional
 * ElementKey and an optional end signature marker. After the inherited header, each of the three
 * is written with a presence byte, start marker first and end marker last. The ByteBuffer
 * constructor reads them in the same order. As an AccessNotificationCallback, onAccess wraps a
 * Subscription array in an ItemListHolder stored in items, which is neither encoded nor printed.
 */
package app.protocol.messages2;

import app.notifications.AccessNotificationCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.notifications.data.Subscription;

import java.nio.ByteBuffer;

public class SignedElementKeyMessage extends NotificationMessage implements AccessNotificationCallback {

	public byte getType() {
		return 12;
	}

	/**
	 * Always throws NotPossibleException, so no partitioning key can be obtained from this
	 * message.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	/**
	 * Custom Attributes
	 */
	private AbstractSignedMessage startMarker;
	private ElementKey elementKey;
	private AbstractSignedMessage endMarker;
	private ItemListHolder items;



	/**
	 * Takes Subscription values rather than Actions, matching the ItemListHolder it builds.
	 */
	public void onAccess(Subscription[] items) {
		this.items = new ItemListHolder(items);
	}

	public SignedElementKeyMessage(ByteBuffer source) {
		super(source);
		assert source != null;
		// All three fields use the same rule: a 0 presence byte leaves the field null, and any
		// other value reads it.
		if (source.get() == 0) {
			this.startMarker = null;
		} else {
			this.startMarker = AbstractSignedMessage.readMessage(source);
		}
		if (source.get() == 0) {
			this.elementKey = null;
		} else {
			this.elementKey = ElementKey.createFromData(source);
		}
		// The end marker is read last, matching its position in toBytes.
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
		// Each null field costs one 0 byte, so a message with all three fields absent adds exactly
		// 3 bytes to the header.
		if (this.startMarker == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			this.startMarker.toBytes(dest);
		}
		if (this.elementKey == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			this.elementKey.toBytes(dest);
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
		// String concatenation prints an absent field as the text null.
		result += "\t\taaaSignatureStartMarker: " + this.startMarker + "\n";
		result += "\t\telementkey1: " + this.elementKey + "\n";
		result += "\t\tzzzSignatureEndMarker: " + this.endMarker + "\n";

		return result;
	}

}
