package net.peer;

import protocol.codec.Message;
import transfer2.BufferedSequenceNumber;

import java.nio.ByteBuffer;

public abstract class ReferencedMessage extends Message {
	
	private BufferedSequenceNumber ref;

	/**
	 * Konstruktor für Messages mit Referenz
	 * 
	 * @param ref Referenz der Nachricht
	 */
	public ReferencedMessage(BufferedSequenceNumber ref) {
		
		// The reference may be null here, but toBytes asserts it is set.
		this.ref = ref;
	}
	
	/**
	 * Getter fuer die Referenz der Nachricht
	 * 
	 * @return Referenz der Nachricht
	 */
	public BufferedSequenceNumber getRef() {
		return ref;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public ReferencedMessage(ByteBuffer buffer) {
		
		super(buffer);
		assert buffer != null;

		// The reference comes right after the base fields. Subclasses read their own fields after
		// it.
		this.ref = BufferedSequenceNumber.fromBuffer(buffer);
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		
		assert buffer != null;
		
		assert ref != null;
		ref.toBytes(buffer);
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tref: " + ref + "\n";
		return result;
	}

}
