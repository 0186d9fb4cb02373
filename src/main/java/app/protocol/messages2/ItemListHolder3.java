package app.protocol.messages2;

import app.notifications.ShareNotificationCallback;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Carries an optional Action array as type 27 and hands it to a ShareNotificationCallback. On the wire it is
 * one presence byte, then, if that byte is nonzero, a count followed by each Action in order.
 */
public class ItemListHolder3 extends message.ProtocolMessage {

	private Action[] items;

	public ItemListHolder3(Action[] items) {
		this.items = items;
	}

	/**
	 * The callback must be a ShareNotificationCallback; any other type throws ClassCastException.
	 */
	@Override
	public void dispatch(Object callback) {
		((ShareNotificationCallback) callback).onShares(this.items);
	}

	public byte getType() {
		return 27;
	}

	public ItemListHolder3(ByteBuffer source) {
		super(source);
		assert source != null;
		if (source.get() == 0) {
			this.items = null;
		} else {
			final int length = BufferCodec.readCompactInt(source);
			if (length < 0 || length > source.remaining()) {
				throw new BufferUnderflowException();
			}
			this.items = new Action[length];
			for (int i = 0; i < length; i++) {
				this.items[i] = Action.fromBytes(source);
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
			for (Action item : this.items) {
				item.toBytes(dest);
			}
		}
	}

	public String toString() {
		String result = super.toString();
		if (this.items == null) {
			return result;
		}
		result += "\t\tAction[" + this.items.length + "]:\n";
		for (Action item : this.items) {
			result += "\t\t\tvar1: " + item + "\n";
		}
		return result;
	}

}
