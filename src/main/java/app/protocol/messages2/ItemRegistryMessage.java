package app.protocol.messages2;

import app.notifications.MessageNotificationCallback;
import com.lanladex.domain.notifications.data.Action;

import java.nio.ByteBuffer;

/**
 * Type 6: asks for the message notifications. It has no fields beyond the header; the reply is
 * an ActionListRequestE (type 7).
 */
public class ItemRegistryMessage extends NotificationMessage implements MessageNotificationCallback {

	private ActionListRequestE items;

	public ItemRegistryMessage() {
	}

	public byte getType() {
		return 6;
	}

	/**
	 * Kept only on the object; neither serialized nor decoded.
	 */
	public void onMessages(Action[] items) {
		this.items = new ActionListRequestE(items);
	}

	public ItemRegistryMessage(ByteBuffer source) {
		super(source);
		assert source != null;
	}

	@Override
	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
		assert dest != null;
	}

}
