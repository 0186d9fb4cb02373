/*
 * Notification message type 22, made of an optional start signature marker, an int and an optional
 * end signature marker. toBytes writes them in that order after the inherited header: the markers
 * have presence bytes, while the int is always present. The ByteBuffer constructor reads the same
 * sequence. Through ItemNotificationCallback, onItems stores actions as an ActionListRequestC that
 * stays out of the encoding and the text form.
 */
package app.protocol.messages2;

import app.notifications.ItemNotificationCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.notifications.data.Action;

import java.nio.ByteBuffer;

public class SignedNumberMessage extends NotificationMessage implements ItemNotificationCallback{

	public byte getType() {
		return 22;
	}

/**
 * Always throws NotPossibleException; the message exposes no partitioning key.
 */
@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}


	/**
	 * Custom Attributes
	 */
	private AbstractSignedMessage startMarker;
	private int number;
	private AbstractSignedMessage endMarker;
	private ActionListRequestC items;


/**
 * marker must be non-null because clone is called on it. Both startMarker and endMarker then refer
 * to the one cloned object, so a change to either is seen through the other.
 */
public SignedNumberMessage(int number, AbstractSignedMessage marker) {
this.number = number;
this.startMarker = marker.clone();
this.endMarker = this.startMarker;

}
public void onItems(Action[] items) {
this.items = new ActionListRequestC(items);
}

	
	public SignedNumberMessage(ByteBuffer source) {
		super(source);
        assert source != null;
        if(source.get() == 0) {
        	this.startMarker = null;
        } else {
        	this.startMarker = AbstractSignedMessage.readMessage(source);
        }
		// The int sits between the two markers and has no presence byte, so it is read
		// unconditionally.
		this.number = BufferCodec.readIntValue(source);
        if(source.get() == 0) {
        	this.endMarker = null;
        } else {
        	this.endMarker = AbstractSignedMessage.readMessage(source);
        }
	}

	
@Override
	public void toBytes(ByteBuffer dest) {
		super.toBytes(dest);
assert dest != null;
// For null markers, the output is 0, the four int bytes written by putInt, then 0 again.
if(this.startMarker == null) {
dest.put((byte) 0);
} else {
dest.put((byte) 1);
this.startMarker.toBytes(dest);
}
BufferCodec.putInt(this.number, dest);
if(this.endMarker == null) {
dest.put((byte) 0);
} else {
dest.put((byte) 1);
this.endMarker.toBytes(dest);
}
	}

	public String toString() {
		String result = super.toString();
	result += "\t\taaaSignatureStartMarker: " + this.startMarker + "\n";
	result += "\t\tint1: " + this.number + "\n";
	result += "\t\tzzzSignatureEndMarker: " + this.endMarker + "\n";
		return result;
	}



}
