package net.peer;

import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;

import java.nio.ByteBuffer;

/**
 * Diese Klasse repraesentiert eine Message welche neben der Referenz
 * einen Besitzer/Repraesentanten Knoten hat.
 * 
 */
public abstract class OwnedMessage extends ReferencedMessage {
	
	private PeerRef owner;
	
	/**
	 * Konstruktor fuer eine OwnedMessage
	 * 
	 * @param ref Message-Reference
	 * @param owner Besitzer/Repraesentant dieser Nachricht
	 */
	protected OwnedMessage(BufferedSequenceNumber ref, PeerRef owner) {
		
		super(ref);
		// The owner is not checked here, but toBytes asserts it is non-null.
		this.owner = owner;
	}
	
	/**
	 * Getter fuer den Besitzer/Repraesentanten des Absenders
	 * 
	 * @return Besitzer/Repraesentant des 
	 */
	public PeerRef getOwnerRef() {
		return owner;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public OwnedMessage(ByteBuffer buffer) {
		
		super(buffer);
		assert buffer != null;

		// The owner comes after the reference and before subclass fields.
		owner = PeerRef.fromBuffer(buffer);
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		
		assert buffer != null;
		
		assert owner != null;
		owner.toBytes(buffer);
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\townerRef: " + owner + "\n";
		return result;
	}
	
}
