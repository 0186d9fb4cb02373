/*
 * Reply message type 4, carrying two optional element keys after the base fields. Each key is
 * encoded as a presence byte, 0 for absent or 1 followed by the key bytes. getResult chooses which
 * key to partition by. Implementing KeyReceiver lets an AsymmetricKeyMessage dispatch its public
 * key into this object.
 */
package wire.message;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;

import crypto2.PublicKey;

import handler.KeyReceiver;

import java.nio.ByteBuffer;

public class ElementKeysMessage extends AbstractMessage implements KeyReceiver {
	private ElementKey elementKey1;
	private ElementKey elementKey2;
	private AsymmetricKeyMessage asymmetricMessage;
	
	@Override
	public byte getType() {
		return 4;
	}
	
	/**
	 * Prefers elementKey1 when it is a user or group key, and otherwise falls back to elementKey2.
	 * elementKey2 is checked only by the assert, and a null elementKey2 makes that check throw
	 * NullPointerException.
	 */
	@Override
	public PartitioningKey getResult() {
		if(elementKey1!=null&&(elementKey1.isUserType()||elementKey1.isGroupType())) {
			return new PartitioningKey(elementKey1);
		} else {
			assert elementKey2.isUserType()||elementKey2.isGroupType();
			return new PartitioningKey(elementKey2);
		}
	}
	
	public void setKey(PublicKey publicKey) {
		asymmetricMessage=new AsymmetricKeyMessage(publicKey);
	}
	
	public ElementKeysMessage(ByteBuffer message) {
		super(message);
		assert (message!=null);
		// Reads must mirror toBytes: a flag then a key for elementKey1, then the same for
		// elementKey2. For example, with key1 absent and key2 present, the bytes are 0, 1, then
		// key2's bytes.
		if(message.get()==(byte)0) {
			elementKey1=null;
		} else {
			elementKey1=ElementKey.createFromData(message);
		}
		if(message.get()==(byte)0) {
			elementKey2=null;
		} else {
			elementKey2=ElementKey.createFromData(message);
		}
	}

	@Override
	public void toBytes(ByteBuffer message) {
		super.toBytes(message);
		assert (message!=null);
		// A null key costs one byte, so two absent keys add just 0, 0 after the base fields.
		if(elementKey1==null) {
			message.put((byte)0);
		} else {
			message.put((byte)1);
			elementKey1.toBytes(message);
		}
		if(elementKey2==null) {
			message.put((byte)0);
		} else {
			message.put((byte)1);
			elementKey2.toBytes(message);
		}
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\telementkey1: "+elementKey1+"\n";
		result += "\t\telementkey2: "+elementKey2+"\n";
		return result;
	}
}
