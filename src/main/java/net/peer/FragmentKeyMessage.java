package net.peer;

import com.lanladex.common.data.ContentKey;
import com.lanladex.common.tools.BufferCodec;
import transfer2.PeerRef;

import java.nio.ByteBuffer;

/**
 * Diese Klasse beschreibt eine Message welche 
 * einen Fragment Key und die Fragment Laenge bereit stellt
 * 
 */
public class FragmentKeyMessage extends PeerRefMessage {
	
	private ContentKey key;
	private int fragmentLen;
	
	
	/**
	 * Der Konstruktor fuer eine FragmentKeyMessage
	 * 
	 * @param fragmentLen die Laenge pro Fragment
	 * @param key Fragment Key
	 * @param provider PeerRef der Nachricht
	 */
	public FragmentKeyMessage(int fragmentLen, ContentKey key, PeerRef provider) {
		
		super(provider);
		this.key = key;
		this.fragmentLen = fragmentLen;
	}
	
	@Override
	public byte getType() {
		return -47;
	}
	
	@Override
	protected void checkType(byte type) {
		// Accepts type -46 as well as its own code -47.
		assert type == getType() || type == -46;
	}
	
	/**
	 * Getter fuer die Fragment Laenge
	 */
	public int getFragmentLen() {
		return fragmentLen;
	}
	
	/**
	 * Getter fuer ContentKey
	 * 
	 * @return ContentKey
	 */
	public ContentKey getKey() {
		return key;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public FragmentKeyMessage(ByteBuffer buffer) {
		
		super(buffer);
		assert buffer != null;
		
		// fragmentLen comes before the key on both read and write.
		this.fragmentLen = BufferCodec.readIntValue(buffer);
		this.key = ContentKey.createFromData(buffer);

	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		
		assert buffer != null;
		
		BufferCodec.putInt(fragmentLen, buffer);
		
		assert key != null;
		key.toBytes(buffer);
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tfragmentLen: " + fragmentLen + "\n";
		result += "\t\tkey: " + key + "\n";
		return result;
	}
	
}
