package net.peer;

import transfer2.BufferedSequenceNumber;

import java.nio.ByteBuffer;

/**
 * Carries only the reference, so its wire form is exactly what ReferencedMessage writes.
 */
public class PingMessage extends ReferencedMessage {
	
	/**
	 * Ohne parameter constructor
	 * 
	 * @param ref Message-Reference
	 */
	public PingMessage(BufferedSequenceNumber ref) {
		super(ref);
	}
	
	@Override
	public byte getType() {
		// Type code -22 identifies this message on the wire.
		return -22;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public PingMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
	}
	
	@Override
	public String toString() {
		return super.toString();
	}
	
}
