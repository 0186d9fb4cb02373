/*
 * Carries an optional public key as protocol message type 5 and hands it to a KeyReceiver on
 * dispatch. After the base fields, the wire form holds a presence byte, followed by the key's own
 * bytes when present.
 */
package wire.message;

import crypto2.PublicKey;

import handler.KeyReceiver;

import java.nio.ByteBuffer;

import message.ProtocolMessage;

public class AsymmetricKeyMessage extends ProtocolMessage {
	private PublicKey publicKey;
	
	public AsymmetricKeyMessage(PublicKey publicKey) {
		this.publicKey=publicKey;
	}

	/**
	 * target must implement KeyReceiver, or the cast throws. A null key is passed on as null.
	 */
	@Override
	public void dispatch(Object target) {
		((KeyReceiver) target).setKey(publicKey);
	}

	@Override
	public byte getType() {
		return 5;
	}
	
	public AsymmetricKeyMessage(ByteBuffer message) {
		super(message);
		assert (message!=null);
		// On read, any nonzero byte counts as present, although toBytes writes only 0 or 1.
		if(message.get()==(byte)0) {
			publicKey=null;
		} else {
			publicKey=PublicKey.fromBuffer(message);
		}
	}

	@Override
	public void toBytes(ByteBuffer message) {
		super.toBytes(message);
		assert (message!=null);
		if(publicKey==null) {
			message.put((byte)0);
		} else {
			message.put((byte)1);
			publicKey.toBytes(message);
		}
	}
	
	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tasymmetricpublickey0: "+publicKey+"\n";
		return result;
	}
}
