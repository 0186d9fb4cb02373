/*
 * Notification message type 24, made of an optional ElementKey and an int. toBytes writes them
 * after the inherited header, the key with a presence byte in front and the int last. The
 * ByteBuffer constructor reads them back in that order. Via QuotaNotificationCallback, onQuota
 * stores the given actions as an ActionListRequestF, which is kept out of both the encoding and
 * toString.
 */
package app.protocol.messages2;

import app.notifications.QuotaNotificationCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.ByteBuffer;

public class ElementKeyCountMessage extends NotificationMessage implements QuotaNotificationCallback{

	public byte getType() {
		return 24;
	}

/**
 * Always throws NotPossibleException, so this message cannot supply a partitioning key.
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
	private ActionListRequestF items;



public void onQuota(Action[] items) {
this.items = new ActionListRequestF(items);
}

	
	public ElementKeyCountMessage(ByteBuffer source) {
		super(source);
        assert source != null;
        // A presence byte of 0 means no key; any other value means an ElementKey follows.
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
// The int always follows the key section, with no presence byte.
BufferCodec.putInt(this.number, dest);
	}

	public String toString() {
		String result = super.toString();
	result += "\t\telementkey1: " + this.elementKey + "\n";
	result += "\t\tint2: " + this.number + "\n";
		return result;
	}



}
