package net.peer;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.UserCertificate;
import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;

import java.nio.ByteBuffer;

/**
 * The certificate is set only when decoding, so a locally built message always writes flag 0.
 */
public class FragmentMessage extends OwnedMessage {
	
	// Laenge des Content ein Fragment
	private int fragmentLen;
	private int rate;
	// Certificate des Content Providers
	private UserCertificate certificate;
	
	
	/**
	 * Konstruktor fuer eine FragmentMessage
	 * 
	 * @param ref Message Referenz
	 * @param owner Besitzer dieser Nachricht
	 * @param rate Daten Rate
	 * @param fragmentLen Laenge der Fragments
	 */
	public FragmentMessage(BufferedSequenceNumber ref, PeerRef owner, int rate, int fragmentLen) {
		
		super(ref, owner);
		this.rate = rate;
		this.fragmentLen = fragmentLen;
	}
	
	@Override
	public byte getType() {
		return -39;
	}
	
	/**
	 * Getter fuer die Fragment Laenge
	 * 
	 * @return Laenge der Fragments
	 */
	public int getFragmentLen() {
		return fragmentLen;
	}
	
	/**
	 * Getter fuer die uebertragungs Rate
	 * 
	 * @return Uebertragungs Rate
	 */
	public int getRate() {
		return rate;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public FragmentMessage(ByteBuffer buffer) {
		
		super(buffer);
		assert buffer != null;
		
		// Content Provider Certificate Daten
		byte certificateData = buffer.get();
		if (certificateData == 0) {
			
			certificate = null;
			
		} else {
			
			certificate = UserCertificate.fromBuffer(buffer);
		}

		// fragmentLen comes before rate on both read and write.
		this.fragmentLen = BufferCodec.readIntValue(buffer);
		this.rate = BufferCodec.readIntValue(buffer);
		
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		
		super.toBytes(buffer);
		
		assert buffer != null;
		
		// This flag must be written before the certificate, mirroring the read side.
		if (certificate == null) {
			
			buffer.put((byte) 0);
			
		} else {
			
			buffer.put((byte) 1);
			certificate.toBytes(buffer);
		}
		
		BufferCodec.putInt(fragmentLen, buffer);
		BufferCodec.putInt(rate, buffer);
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tcert: " + certificate + "\n";
		result += "\t\tfragmentLen: " + fragmentLen + "\n";
		result += "\t\trate: " + rate + "\n";
		return result;
	}
	
}
