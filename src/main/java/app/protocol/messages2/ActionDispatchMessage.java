/*
 * Carries an optional array of Action values as protocol message type 17 and passes it to a
 * FolderNotificationCallback when dispatched. The ByteBuffer constructor and toBytes mirror each
 * other. After the inherited header comes a presence byte (0 means null), then a count, then each
 * Action in order. Reading must take the fields in exactly the order they were written, because
 * nothing in the payload marks where one field ends.
 */
package app.protocol.messages2;

import app.notifications.FolderNotificationCallback;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ActionDispatchMessage extends message.ProtocolMessage {

	/**
	 * The cast is unchecked, so a callback of any other type raises ClassCastException here.
	 */
	@Override
	public void dispatch(Object callback) {
		((FolderNotificationCallback) callback).onFolders(this.actions);
	}

	public byte getType() {
		return 17;
	}

	/**
	 * Custom Attributes
	 */
	private Action[] actions;

	public ActionDispatchMessage(Action[] actions) {
		this.actions = actions;
	}

	public ActionDispatchMessage(ByteBuffer source) {
		super(source);
		assert source != null;
		if (source.get() == 0) {
			this.actions = null;
		} else {
			final int actionsLength = BufferCodec.readCompactInt(source);
			// Bounds the count by the bytes left before the array is allocated, so a corrupt
			// length cannot request a huge array; a count of 5 with 3 bytes remaining throws.
			if (actionsLength < 0 || actionsLength > source.remaining()) {
				throw new BufferUnderflowException();
			}
			this.actions = new Action[actionsLength];
			for (int itemCounter = 0; itemCounter < actionsLength; itemCounter++) {
				this.actions[itemCounter] = Action.fromBytes(source);
			}
		}
	}

	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
		assert dest != null;
		// Null and empty encode differently: null writes only a 0 byte, while an empty array
		// writes 1 followed by a count of 0.
		if (this.actions == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			final int actionsLength = this.actions.length;
			BufferCodec.putVarInt(actionsLength, dest);
			for (Action item : actions) {
				item.toBytes(dest);
			}
		}
	}

	public String toString() {
		String result = super.toString();
		// A null array adds nothing beyond the inherited text.
		if (this.actions == null) {
			return result;
		}
		final int actionsLength = this.actions.length;
		result += "\t\tAction[" + actionsLength + "]:\n";
		for (final Action item : this.actions) {
			result += "\t\t\tvar2: " + item + "\n";
		}

		return result;
	}

}
