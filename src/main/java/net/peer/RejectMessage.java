package net.peer;

import com.lanladex.common.data.NodeId;
import com.lanladex.common.tools.BufferCodec;
import transfer2.PeerRef;

import java.nio.ByteBuffer;

/**
 * Diese Klasse repraesentiert eine Ablehnung Nachricht
 * 
 */
public class RejectMessage extends PeerRefMessage {
	
	// ID des Empfaengers, optional
	private NodeId receiverId;
	// Reason fuer ablehnen
	private byte reason;
	
	/**
	 * Der Constructor fuer eine vollstaendige Reject Message
	 * 
	 * @param receiverId die ID des Knotens an den sich diese Nachricht richtet
	 * @param ref PeerRef der Nachricht
	 * @param reason Warum wurde diese Message abgelehnt
	 */
	public RejectMessage(NodeId receiverId, PeerRef ref, byte reason) {
		
		super(ref);
		this.receiverId = receiverId;
		this.reason = reason;
		
	}
	
	/**
	 * Getter fuer die Empfaenger ID
	 * 
	 * @return ID des Empfaengers
	 */
	public NodeId getReceiverId() {
		return receiverId;
	}
	
	@Override
	public byte getType() {
		return -48;
	}
	
	/**
	 * Getter fuer die Reason
	 * 
	 * @return Warum abgelehnt wird
	 */
	public byte getReason() {
		return reason;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public RejectMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// The reason comes before the receiver flag on both read and write.
		this.reason = BufferCodec.readByte(buffer);

		byte hasNode = buffer.get();
		// Flag 0 means no receiver id follows; any other value means one does.
		if (hasNode == 0) {
			
			this.receiverId = null;
			
		} else {
			
			this.receiverId = NodeId.createFromData(buffer);
			
		}
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		
		assert buffer != null;
		
		BufferCodec.putByte(reason, buffer);
		
		// Receiver id is optional, so a flag byte precedes it.
		if (receiverId == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			receiverId.toBytes(buffer);
		}
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\treason: " + reason + "\n";
		result += "\t\treceiverId: " + receiverId + "\n";
		return result;
	}
	
}
