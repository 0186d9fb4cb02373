/*
 * Notification message type 2, holding an optional ElementKey and an int. Its encoding, after the
 * inherited header, is a presence byte, the key if that byte is non-zero, and then the int. The
 * reading constructor consumes the fields in the same order. As a PresenceNotificationCallback,
 * onPresence wraps the given actions in an ActionListRequestA, held only in memory and never
 * serialised or printed.
 */
package app.protocol.messages2;

import app.notifications.PresenceNotificationCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.ByteBuffer;

public class ElementKeyIntMessage2 extends NotificationMessage implements PresenceNotificationCallback{

	public byte getType() {
		return 2;
	}

/**
 * No partitioning key exists for this message; the call always throws NotPossibleException.
 */
@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}


	/**
	 * Custom Attributes
	 */
	private ElementKey elementKey;
	private int number;
	private ActionListRequestA actions;



public void onPresence(Action[] actions) {
this.actions = new ActionListRequestA(actions);
}

	
	public ElementKeyIntMessage2(ByteBuffer source) {
		super(source);
        assert source != null;
        // Reads the presence byte first: 0 gives a null key, and anything else reads an
        // ElementKey.
        if(source.get() == 0) {
        	this.elementKey = null;
        } else {
        	this.elementKey = ElementKey.createFromData(source);
        }
		this.number = BufferCodec.readIntValue(source);
	}

	
@Override
	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
assert dest != null;
if(this.elementKey == null) {
dest.put((byte) 0);
} else {
dest.put((byte) 1);
this.elementKey.toBytes(dest);
}
// Written unconditionally, so decoding always expects these int bytes after the key section.
BufferCodec.putInt(this.number, dest);
	}

	public String toString() {
		String result = super.toString();
	result += "\t\telementkey1: " + this.elementKey + "\n";
	result += "\t\tint2: " + this.number + "\n";
		return result;
	}



}
