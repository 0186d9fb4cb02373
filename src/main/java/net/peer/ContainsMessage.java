package net.peer;

import com.lanladex.common.tools.BufferCodec;
import transfer2.BufferedSequenceNumber;

import java.nio.ByteBuffer;

/**
 * Yes/no answer to a referenced request.
 */
public class ContainsMessage extends ReferencedMessage {

	// Attribute
	private boolean contains;
	

	/**
	 * Constructor der die Eigenschaften setzt
	 * 
	 * @param contains
	 * @param ref Referenz auf die Message
	 */
	public ContainsMessage(boolean contains, BufferedSequenceNumber ref) {
		super(ref);
		this.contains = contains;
	}

	@Override
	public byte getType() {
		return -50;
	}
	
	/**
	 * Getter fuer contains
	 * 
	 * @return contains dieses Knotens
	 */
	public boolean isContains() {
		return contains;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public ContainsMessage(ByteBuffer buffer) {
		
		super(buffer);
		assert buffer != null;
		
		// The single boolean follows the reference, matching toBytes.
		this.contains = BufferCodec.readBoolean(buffer);
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		
		assert buffer != null;
		
		BufferCodec.putBoolean(contains, buffer);
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tcontains: " + contains + "\n";
		return result;
	}
	
}
