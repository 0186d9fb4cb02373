package net.peer;

import com.lanladex.common.data.ContentKey;

import java.nio.ByteBuffer;

/**
 * Can only be built from a buffer. The key follows the reference.
 */
public class KeyedMessage extends ReferencedMessage {
	
	ContentKey key;
	
	@Override
	public byte getType() {
		return -21;
	}
	
	/**
	 * Getter fuer den Content Schluessel
	 * 
	 * @return Content Schluessel des Content
	 */
	public ContentKey getKey() {
		return key;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public KeyedMessage(ByteBuffer buffer) {
		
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
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tkey: " + key + "\n";
		return result;
	}
	
}
