package app.protocol.messages2;

import app.notifications.AccessNotificationCallback;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Subscription;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Carries an optional Subscription array as type 13 and hands it to a AccessNotificationCallback. On the wire it is
 * one presence byte, then, if that byte is nonzero, a count followed by each Subscription in order.
 */
public class ItemListHolder extends message.ProtocolMessage {

	private Subscription[] items;

	public ItemListHolder(Subscription[] items) {
		this.items = items;
	}

	/**
	 * The callback must be a AccessNotificationCallback; any other type throws ClassCastException.
	 */
	@Override
	public void dispatch(Object callback) {
		((AccessNotificationCallback) callback).onAccess(this.items);
	}

	public byte getType() {
		return 13;
	}

	public ItemListHolder(ByteBuffer source) {
		super(source);
		assert source != null;
		if (source.get() == 0) {
			this.items = null;
		} else {
			final int length = BufferCodec.readCompactInt(source);
			if (length < 0 || length > source.remaining()) {
				throw new BufferUnderflowException();
			}
			this.items = new Subscription[length];
			for (int i = 0; i < length; i++) {
				this.items[i] = Subscription.readSubscription(source);
			}
		}
	}

	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
		assert dest != null;
		if (this.items == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			BufferCodec.putVarInt(this.items.length, dest);
			for (Subscription item : this.items) {
				item.toBytes(dest);
			}
		}
	}

	public String toString() {
		String result = super.toString();
		if (this.items == null) {
			return result;
		}
		result += "\t\tSubscription[" + this.items.length + "]:\n";
		for (Subscription item : this.items) {
			result += "\t\t\tvar1: " + item + "\n";
		}
		return result;
	}

}
