package net.peer;

import com.lanladex.common.data.NodeId;
import com.lanladex.common.tools.BufferCodec;
import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;

import java.nio.ByteBuffer;

public class OfferMessage extends OwnedMessage {
	
	// Destination
	private NodeId receiverId;
	
	
	// Data Rate
	private int rate;
	
	// occupation measure, a lower value is preferred
	private byte occupation;
	
	/**
	 * Constructor der alle Members setzt; occupation beginnt bei 0.
	 * 
	 * @param receiverId die ID des Empfaengers, darf nicht null sein
	 * @param ref Message-Reference
	 * @param owner Besitzer/Repraesentant dieser Nachricht
	 * @param rate Data Rate
	 */
	public OfferMessage(NodeId receiverId, BufferedSequenceNumber ref, PeerRef owner, int rate) {
		
		super(ref, owner);
		assert receiverId != null;
		this.receiverId = receiverId;
		this.rate = rate;
		// Occupation always starts at 0 here, so a locally built offer can change it only through
		// decoding.
		this.occupation = (byte) 0;
	}
	
	/**
	 * Getter fuer die Ziel Data Rate
	 * 
	 * @return rate for dest
	 */
	public int getRate() {
		return rate;
	}
	
	/**
	 * Getter fuer die ziel ID
	 * 
	 * @return receiver id
	 */
	public NodeId getReceiverId() {
		return receiverId;
	}
	
	/**
	 * Comparison between two OfferMessages.
	 * 
	 * Rule: if the rate of this offer is below minRate, it is preferred only
	 * over an offer with an even lower rate; otherwise the offer with the
	 * lower occupation is preferred.
	 * 
	 * Note: this function is NOT symmetric
	 * 
	 * @param dest The Offer to compare with
	 * @param minRate the rate below which a connection is regarded as too slow
	 * @return true if this is a better offer, false otherwise.
	 */
	public boolean isPreferredOver(OfferMessage dest, int minRate) {
		
		// Any offer beats no offer.
		if (dest == null) {
			return true;
		}
		
		// Example with minRate 100: an offer at rate 50 beats one at 40, but not one at 60 or 200.
		// When the rate is at or above minRate, only occupation counts, and a tie returns false.
		if (rate < minRate) {
			
			if (dest.rate < rate) {
				return true;

			} else {
				return false;
			}

		} else {
			
			if (occupation < dest.occupation) {
				return true;

			} else {
				return false;
			}
		}
	}
	
	@Override
	public byte getType() {
		return -45;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public OfferMessage(ByteBuffer buffer) {
		
		super(buffer);
		assert buffer != null;
		
		// Order is occupation, rate, receiverId, matching toBytes.
		occupation = BufferCodec.readByte(buffer);
		this.rate = BufferCodec.readIntValue(buffer);
		receiverId = NodeId.createFromData(buffer);
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		
		assert buffer != null;
		
		BufferCodec.putByte(occupation, buffer);
		BufferCodec.putInt(rate, buffer);
		assert receiverId != null;
		receiverId.toBytes(buffer);
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\toccupation: " + occupation + "\n";
		result += "\t\trate: " + rate + "\n";
		result += "\t\treceiverId: " + receiverId + "\n";
		return result;
	}
	
}
