/*
 * Notification message type 26, carrying a flag byte, an optional ElementKey and an int. toBytes
 * writes them in that order after the inherited header, with a presence byte before the key. The
 * ByteBuffer constructor reads them identically, so adding or moving a field means changing both
 * methods together. As a ShareNotificationCallback, onShares stores the given actions as an
 * ItemListHolder3, which is not part of the wire form or the printed text.
 */
package app.protocol.messages2;

import app.notifications.ShareNotificationCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.ByteBuffer;

public class FlaggedElementKeyMessage extends NotificationMessage implements ShareNotificationCallback{

	public byte getType() {
		return 26;
	}

/**
 * Always throws NotPossibleException; this message has no partitioning key.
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
	private int number;
	private ItemListHolder3 items;



public void onShares(Action[] items) {
this.items = new ItemListHolder3(items);
}

	
	public FlaggedElementKeyMessage(ByteBuffer source) {
		super(source);
        assert source != null;
		// The flag comes first, before the key's presence byte, mirroring the putByte call in
		// toBytes.
		this.flag = BufferCodec.readByte(source);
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
BufferCodec.putByte(this.flag, dest);
// A 0 byte alone marks a missing key; 1 is followed by the key's own bytes.
if(this.elementKey == null) {
dest.put((byte) 0);
} else {
dest.put((byte) 1);
this.elementKey.toBytes(dest);
}
BufferCodec.putInt(this.number, dest);
	}

	public String toString() {
		String result = super.toString();
	result += "\t\tbyte3: " + this.flag + "\n";
	result += "\t\telementkey1: " + this.elementKey + "\n";
	result += "\t\tint2: " + this.number + "\n";
		return result;
	}



}
