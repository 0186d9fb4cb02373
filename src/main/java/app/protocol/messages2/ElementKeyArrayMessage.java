package app.protocol.messages2;

import app.notifications.FolderNotificationCallback;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * Type 16: asks for the folder notifications of the given element keys. On the wire the keys are
 * one presence byte, then, if that byte is nonzero, a count followed by each key. The reply is an
 * ActionDispatchMessage (type 17).
 */
public class ElementKeyArrayMessage extends NotificationMessage implements FolderNotificationCallback {

	private ElementKey[] elementKeys;
	private ActionDispatchMessage items;

	public ElementKeyArrayMessage(ElementKey[] elementKeys) {
		this.elementKeys = elementKeys;
	}

	public byte getType() {
		return 16;
	}

	/**
	 * Kept only on the object; neither serialized nor decoded.
	 */
	public void onFolders(Action[] items) {
		this.items = new ActionDispatchMessage(items);
	}

	public ElementKeyArrayMessage(ByteBuffer source) {
		super(source);
		assert source != null;
		if (source.get() == 0) {
			this.elementKeys = null;
		} else {
			final int length = BufferCodec.readCompactInt(source);
			if (length < 0 || length > source.remaining()) {
				throw new BufferUnderflowException();
			}
			this.elementKeys = new ElementKey[length];
			for (int i = 0; i < length; i++) {
				this.elementKeys[i] = ElementKey.createFromData(source);
			}
		}
	}

	@Override
	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
		assert dest != null;
		if (this.elementKeys == null) {
			dest.put((byte) 0);
		} else {
			dest.put((byte) 1);
			BufferCodec.putVarInt(this.elementKeys.length, dest);
			for (ElementKey key : this.elementKeys) {
				key.toBytes(dest);
			}
		}
	}

	public String toString() {
		String result = super.toString();
		if (this.elementKeys == null) {
			return result;
		}
		result += "\t\tElementKey[" + this.elementKeys.length + "]:\n";
		for (ElementKey key : this.elementKeys) {
			result += "\t\t\tvar1: " + key + "\n";
		}
		return result;
	}

}
