package net.peer;

import protocol.codec.Message;
import transfer2.PeerRef;

import java.nio.ByteBuffer;

/**
 * Diese Klasse beschreibt eine Message welche
 * ein PeerRef Objekt enthaelt.
 * 
 */
public abstract class PeerRefMessage extends Message {
	
	private PeerRef peerRef;
	
	/**
	 * Konstruktor in dem technisch gewaehrleistet wird das keine Peer Ref
	 * null ist
	 * 
	 * @param peerRef die PeerRef in der Nachricht
	 */
	public PeerRefMessage(PeerRef peerRef) {
		super();
		// Only checked when assertions are enabled.
		assert peerRef != null;
		this.peerRef = peerRef;
	}
	
	/**
	 * Getter fuer die im Message gespeicherte Peer Ref
	 */
	public PeerRef getPeerRef() {
		return peerRef;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public PeerRefMessage(ByteBuffer buffer) {
		
		super(buffer);
		assert buffer != null;
		
		// The peer ref comes right after the base fields. Subclasses read their own fields after
		// it.
		peerRef = PeerRef.fromBuffer(buffer);
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		
		assert buffer != null;
		
		assert peerRef != null;
		peerRef.toBytes(buffer);
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tref: " + peerRef + "\n";
		return result;
	}
	
}
