/*
 * Serializes a public key, an element key, an IdentifierMessage, a string and a UserProfile, each
 * behind a presence byte, and decodes them in its ByteBuffer constructor, the only constructor
 * shown. The wire order after the base header is public key, element key, identifier, string, user
 * profile, which differs from the declaration order. A close callback fills extra with a
 * ResetMessage2, which is neither serialized nor printed.
 */
package messages3;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.IdentifierMessage;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.users.UserProfile;
import crypto2.PublicKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import app.identity.rpc.CloseListener;

import java.nio.ByteBuffer;

public class UserInfoMessage4 extends AbstractMessage implements CloseListener {

	// fields
	private UserProfile userInfo;
	private ElementKey elementKey;
	private PublicKey publicKey;
	private String string;
	private IdentifierMessage referralCode;

	private ResetMessage2 extra;

	@Override
	public byte getType() {
		return (byte) 108;
	}

	@Override
	public void onClose() {
		extra = new ResetMessage2();
	}
	
	/**
	 * getPartitioningKey() always throws NotPossibleException.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	/**
	 * The identifier and the user profile both come from the shared serialization manager, so each
	 * cast throws ClassCastException if the decoded object has another type. The two keys use
	 * their own static readers.
	 */
	public UserInfoMessage4(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// read the key
		if (buffer.get() == ((byte) 0)) {

			publicKey = null;

		} else {

			publicKey = PublicKey.fromBuffer(buffer);

		}

		// read the key
		if (buffer.get() == ((byte) 0)) {

			elementKey = null;

		} else {

			elementKey = ElementKey.createFromData(buffer);

		}

		// read the object
		if (buffer.get() == ((byte) 0)) {

			referralCode = null;

		} else {

			referralCode = (IdentifierMessage) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer);

		}

		// read the string
		if (buffer.get() == ((byte) 0)) {

			string = null;

		} else {

			string = BufferCodec.readUtf16String(buffer);

		}

		// read the object
		if (buffer.get() == ((byte) 0)) {

			userInfo = null;

		} else {

			userInfo = (UserProfile) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer);

		}

	}

	/**
	 * Example: with only string and userInfo set, the body is 0, 0, 0, then 1 and the UTF-16
	 * string, then 1 and the profile's bytes.
	 */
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

		// add the element key
		if (elementKey == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			elementKey.toBytes(buffer);

		}

		// add the object
		if (referralCode == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			referralCode.toBytes(buffer);

		}

		// add the string
		if (string == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(string, buffer);

		}

		// add the object
		if (userInfo == null) {

			buffer.put((byte) 0);

		} else {

			buffer.put((byte) 1);
			userInfo.toBytes(buffer);

		}

	}

	/**
	 * Prints the fields in wire order.
	 */
	@Override
	public String toString() {
		String returnString = super.toString();
		returnString += "\t\tasymmetricpublickey3: " + publicKey + "\n";
		returnString += "\t\telementkey2: " + elementKey + "\n";
		returnString += "\t\treferralcode5: " + referralCode + "\n";
		returnString += "\t\tstring4: " + string + "\n";
		returnString += "\t\tuserinfo1: " + userInfo + "\n";
		return returnString;
	}
}
