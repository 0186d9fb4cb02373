/*
 * Carries one content key after the reference that ReferencedMessage writes and reads. Outgoing
 * messages are built from a key and can be tied to a TimedDhtTransfer, which is told to record a
 * pause each time the message is serialized. Messages read from a buffer have no owner, so they
 * never make that call.
 */
package net.peer;

import app.dht.stats.TimedDhtTransfer;
import com.lanladex.common.data.ContentKey;
import transfer2.BufferedSequenceNumber;

import java.nio.ByteBuffer;

public final class KeyMessage extends ReferencedMessage {
	
	private ContentKey key;
	private TimedDhtTransfer owner;
	private long timestamp;
	
	public KeyMessage(ContentKey key, BufferedSequenceNumber ref) {
		
		super(ref);
		
		assert key != null;
		
		this.key = key;
		this.timestamp = System.currentTimeMillis();
	}
	
	public KeyMessage(TimedDhtTransfer owner, ContentKey key, BufferedSequenceNumber ref) {
		this(key, ref);
		this.owner = owner;
		this.timestamp = System.currentTimeMillis();
	}
	
	@Override
	public byte getType() {
		return -31;
	}
	
	public ContentKey getKey() {
		return key;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public KeyMessage(ByteBuffer buffer) {
		
		// The reference is read first and the key second, the same order toBytes writes them in.
		super(buffer);
		assert buffer != null;
		this.key = ContentKey.createFromData(buffer);
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		
		super.toBytes(buffer);
		
		assert buffer != null;
		
		assert key != null;
		key.toBytes(buffer);
		
		if (owner != null) {
			owner.recordPause();
		}
		long elapsed = System.currentTimeMillis() - timestamp;
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tkey: " + key + "\n";
		return result;
	}
	
}
