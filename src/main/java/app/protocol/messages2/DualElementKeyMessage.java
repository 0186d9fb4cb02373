/*
 * Notification message type 28, holding a flag byte, two optional ElementKeys and an int. After
 * the inherited ReplyMessage header, toBytes writes the flag, then a presence byte and the first
 * key, then a presence byte and the second key, then the int. The ByteBuffer constructor reads the
 * fields back in that same order. Through ConflictNotificationCallback, onConflicts wraps received
 * actions in an ActionListRequestB stored in items. That field exists only in memory: toBytes and
 * toString leave it out.
 */
package app.protocol.messages2;

import app.notifications.ConflictNotificationCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.ByteBuffer;

public class DualElementKeyMessage extends NotificationMessage implements ConflictNotificationCallback{

	public byte getType() {
		return 28;
	}

/**
 * Any caller asking for a partitioning key gets NotPossibleException instead of a value.
 */
@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}


	/**
	 * Custom Attributes
	 */
	private byte flag;
	private ElementKey elementKey;
	private ElementKey otherKey;
	private int number;
	private ActionListRequestB items;


/**
 * Sets only the serialised fields; items stays null until onConflicts is called.
 */
public DualElementKeyMessage(ElementKey elementKey, ElementKey otherKey, int number, byte flag) {
this.elementKey = elementKey;
this.otherKey = otherKey;
this.number = number;
this.flag = flag;

}
public void onConflicts(Action[] items) {
this.items = new ActionListRequestB(items);
}

	
	public DualElementKeyMessage(ByteBuffer source) {
		super(source);
        assert source != null;
		this.flag = BufferCodec.readByte(source);
        // Each key is preceded by a presence byte: 0 leaves the key null, and any other value
        // causes a key to be read.
        if(source.get() == 0) {
        	this.elementKey = null;
        } else {
        	this.elementKey = ElementKey.createFromData(source);
        }
        if(source.get() == 0) {
        	this.otherKey = null;
        } else {
        	this.otherKey = ElementKey.createFromData(source);
        }
		this.number = BufferCodec.readIntValue(source);
	}

	
@Override
	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
assert dest != null;
BufferCodec.putByte(this.flag, dest);
// Writes exactly 1 for a present key, which the reader accepts because it tests only against 0.
if(this.elementKey == null) {
dest.put((byte) 0);
} else {
dest.put((byte) 1);
this.elementKey.toBytes(dest);
}
if(this.otherKey == null) {
dest.put((byte) 0);
} else {
dest.put((byte) 1);
this.otherKey.toBytes(dest);
}
// The int is always written, with no presence byte, so the reader takes it unconditionally.
BufferCodec.putInt(this.number, dest);
	}

	public String toString() {
		String result = super.toString();
	result += "\t\tbyte4: " + this.flag + "\n";
	result += "\t\telementkey1: " + this.elementKey + "\n";
	result += "\t\telementkey2: " + this.otherKey + "\n";
	result += "\t\tint3: " + this.number + "\n";
		return result;
	}



}
