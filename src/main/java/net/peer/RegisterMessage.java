package net.peer;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.data.misc.certificates.UserCertificate;
import transfer2.PeerRef;

import java.nio.ByteBuffer;

public class RegisterMessage extends PeerRefMessage {
	
	// Datenrate eines Consumers
	private int dataRate;
	// Bit Array in dem Vermerkt ist welche Paktet schon angekommen sind
	private BitArray register;
	// Startposition vom Content Packet
	private int startPos;
	
	private UserCertificate certificate;
	
	/**
	 * Konstruktor fuer die RegisterMessage der alle initialisierungen vornimmt
	 * 
	 * @param dataRate Datenrate des Consumers
	 * @param peerRef PeerRef der Nachricht
	 * @param register
	 * @param startPos
	 */
	public RegisterMessage(int dataRate, PeerRef peerRef, BitArray register, int startPos) {
		
		super(peerRef);
		this.startPos = startPos;
		this.dataRate = dataRate;
		
		// A null register becomes BitArray.EMPTY, so the non-null assertion in toBytes holds.
		this.register = (register == null ? BitArray.EMPTY : register);
		// Always the default certificate. It is written without a presence flag, so it must be
		// non-null.
		this.certificate = UserCertificate.getDefault();
		
	}
	
	/**
	 * Getter fuer die DataRate
	 * 
	 * @return die Datenrate des Consumers
	 */
	public int getDataRate() {
		return dataRate;
	}
	
	/**
	 * Getter fuer das Register des Consumers
	 * 
	 * @return Register des Consumers
	 */
	public BitArray getRegister() {
		return register;
	}
	
	/**
	 * Getter fuer die Start Position
	 * 
	 * @return Die Startposition
	 */
	public int getStartPos() {
		return startPos;
	}
	
	@Override
	public byte getType() {
		return -38;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public RegisterMessage(ByteBuffer buffer) {
		
		super(buffer);
		assert buffer != null;

		// Order is certificate, dataRate, register, startPos, matching toBytes.
		this.certificate = UserCertificate.fromBuffer(buffer);
		this.dataRate = BufferCodec.readIntValue(buffer);
		this.register = BitArray.readFrom(buffer);
		this.startPos = BufferCodec.readIntValue(buffer);
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		
		super.toBytes(buffer);
		
		assert buffer != null;
		
		assert certificate != null;
		certificate.toBytes(buffer);
		
		BufferCodec.putInt(dataRate, buffer);
		
		assert register != null;
		register.toBytes(buffer);
		
		BufferCodec.putInt(startPos, buffer);
		
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tcertificate: " + certificate + "\n";
		result += "\t\tdataRate: " + dataRate + "\n";
		result += "\t\tregister: " + register + "\n";
		result += "\t\tstartPos: " + startPos + "\n";
		return result;
	}
	
}
