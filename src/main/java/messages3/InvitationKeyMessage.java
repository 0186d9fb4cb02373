/*
 * Carries an optional public key and an optional TextPayload, each written after the base header
 * as a presence byte plus the value and read back in that order. PublicKey.fromBuffer decodes the
 * key, and the shared serialization manager decodes the payload, which the cast narrows to
 * TextPayload. A share callback stores an ElementKeyUserInfoMessage built from its arguments; this
 * record is neither serialized nor printed.
 */
package messages3;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.users.UserProfile;
import crypto2.PublicKey;
import account.TextPayload;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import app.identity.rpc.ShareListener;

import java.nio.ByteBuffer;

public class InvitationKeyMessage extends AbstractMessage implements
		ShareListener {

	// fields
	private PublicKey publicKey;
	private TextPayload invitationCode;
	private ElementKeyUserInfoMessage userKeyRecord;

	@Override
	public byte getType() {
		return (byte) 0;
	}

	/**
	 * Each call replaces the previous record, so only the latest key and profile pair is kept.
	 */
	@Override
	public void onShare(ElementKey elementKey, UserProfile userInfo) {
		userKeyRecord = new ElementKeyUserInfoMessage(elementKey, userInfo);
	}
	
	/**
	 * There is no partitioning key for this message, so getPartitioningKey() always throws.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	/**
	 * If the decoded object is not a TextPayload, the cast throws ClassCastException.
	 */
	public InvitationKeyMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// read the key
		if (buffer.get() == ((byte) 0)) {

			publicKey = null;

		} else {

			publicKey = PublicKey.fromBuffer(buffer);

		}

		// read the object
		if (buffer.get() == ((byte) 0)) {

			invitationCode = null;

		} else {

			invitationCode = (TextPayload) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer);

		}

	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// add the key
		if (publicKey == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			publicKey.toBytes(buffer);

		}

		// add the object
		if (invitationCode == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			invitationCode.toBytes(buffer);

		}

	}

	@Override
	public String toString() {
		String returnString = super.toString();
		returnString += "\t\tasymmetricpublickey1: " + publicKey + "\n";
		returnString += "\t\tinvitationcode2: " + invitationCode + "\n";
		return returnString;
	}
}
