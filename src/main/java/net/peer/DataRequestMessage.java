package net.peer;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.ContentKey;
import com.lanladex.common.tools.BufferCodec;
import transfer2.BufferedSequenceNumber;

import java.nio.ByteBuffer;

/**
 * Data request. The rate, key, register and start position follow the reference.
 */
public class DataRequestMessage extends ReferencedMessage {
	
	// Attribute
	private int dataRate;
	private ContentKey key;
	private BitArray register;
	// Anfangsposition von wo ab gesendet werden soll
	private int startPos;
	
	/**
	 * Set only by the sending constructor and never serialized, so a decoded message keeps 0.
	 */
	private long timestamp;
	
	
	
	/**
	 * Constructor setzt die Eigenschaften vom Objekt auf die uebergebenen Werte
	 * 
	 * @param rate
	 * @param key
	 * @param ref Message-Reference
	 */
	public DataRequestMessage(ContentKey key, BufferedSequenceNumber ref, int rate, 
			int startPos, BitArray register) {
		
		super(ref);
		this.key = key;
		this.startPos = startPos;
		this.register = register;
		// The given rate is stored and sent as is. The receiver uses the value as read.
		this.dataRate = rate;
		this.register = register;
		timestamp = System.currentTimeMillis(); 
	}
	
	
	@Override
	public byte getType() {
		return -40;
	}
	
	/**
	 * Konstruktor fuer das einlesen aus einem ByteBuffer
	 *
	 * @param buffer Buffer mit den Daten
	 */
	public DataRequestMessage(ByteBuffer buffer) {
		
		super(buffer);
		assert buffer != null;
		
		// Read order must match toBytes: dataRate, key, register, startPos.
		this.dataRate = BufferCodec.readIntValue(buffer);
		this.key = ContentKey.createFromData(buffer);
		this.register = BitArray.readFrom(buffer);
		this.startPos = BufferCodec.readIntValue(buffer);
	}
	
	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		
		assert buffer != null;
		
		BufferCodec.putInt(dataRate, buffer);
		
		assert key != null;
		key.toBytes(buffer);

		assert register != null;
		register.toBytes(buffer);
		
		BufferCodec.putInt(startPos, buffer);
	}
	
	public int getDataRate() {
		return dataRate;
	}

	public ContentKey getKey() {
		return key;
	}

	public BitArray getRegister() {
		return register;
	}

	public int getStartPos() {
		return startPos;
	}

	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tdataRate: " + dataRate + "\n";
		result += "\t\tkey: " + key + "\n";
		result += "\t\tregister: " + register + "\n";
		result += "\t\tstartPos: " + startPos + "\n";
		return result;
	}
	
}
