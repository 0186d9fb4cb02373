/*
 * Reply message of type 100 carrying an optional public key, element key, label string, tag string
 * and UserProfile, each behind a presence byte. The buffer constructor and toBytes use the same
 * order: public key, element key, label, tag, profile. This is not the field declaration order. As
 * a PauseListener, onPause stores a new DetailsRequestMessage, which is itself dispatched to
 * onPause, and that field is not encoded. getResult always throws NotPossibleException.
 */
package messages3;

import app.identity.rpc.PauseListener;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.users.UserProfile;
import crypto2.PublicKey;

import java.nio.ByteBuffer;

public class UserInfoMessage3 extends AbstractMessage implements PauseListener {

	private UserProfile userInfo;
	private ElementKey elementKey;
	private PublicKey asymmetricPublicKey;
	private String label;
	private String tag;
	/**
	 * Set only by onPause, so it is null until a pause is delivered, and it is dropped when the
	 * message is encoded.
	 */
	private DetailsRequestMessage details;

	@Override
	public byte getType() {
		return 100;
	}

	public void onPause() {
		this.details = new DetailsRequestMessage();
	}

	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}

	public UserInfoMessage3(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if (buffer.get() == 0) {
			this.asymmetricPublicKey = null;
		} else {
			this.asymmetricPublicKey = PublicKey.fromBuffer(buffer);
		}
		if (buffer.get() == 0) {
			this.elementKey = null;
		} else {
			this.elementKey = ElementKey.createFromData(buffer);
		}
		if (buffer.get() == 0) {
			this.label = null;
		} else {
			// The presence byte keeps a null label distinct from any string, including an empty
			// one, which would still be written with flag 1.
			this.label = BufferCodec.readUtf16String(buffer);
		}
		if (buffer.get() == 0) {
			this.tag = null;
		} else {
			// The tag follows the label and uses the same flag-plus-UTF-16 scheme, so swapping
			// their order would swap the two values on decode.
			this.tag = BufferCodec.readUtf16String(buffer);
		}
		if (buffer.get() == 0) {
			this.userInfo = null;
		} else {
			// The profile is decoded through the shared serialization manager; a different stored
			// type fails the cast with ClassCastException.
			this.userInfo = (UserProfile) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (this.asymmetricPublicKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.asymmetricPublicKey.toBytes(buffer);
		}
		if (this.elementKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.elementKey.toBytes(buffer);
		}
		if (this.label == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// BufferCodec writes the UTF-16 form that readUtf16String in the constructor expects.
			BufferCodec.writeUtf16String(this.label, buffer);
		}
		if (this.tag == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(this.tag, buffer);
		}
		if (this.userInfo == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// The profile writes itself, while the constructor reads it back via ObjectSerializer,
			// so both formats must agree.
			this.userInfo.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = new StringBuilder(String.valueOf(s)).append(
				"\t\tasymmetricpublickey3: ").append(this.asymmetricPublicKey)
				.append("\n").toString();
		s = new StringBuilder(String.valueOf(s)).append("\t\telementkey2: ")
				.append(this.elementKey).append("\n").toString();
		// The label and tag are printed as string4 and string5; the labels do not follow the field
		// names.
		s = new StringBuilder(String.valueOf(s)).append("\t\tstring4: ").append(
				this.label).append("\n").toString();
		s = new StringBuilder(String.valueOf(s)).append("\t\tstring5: ").append(
				this.tag).append("\n").toString();
		s = new StringBuilder(String.valueOf(s)).append("\t\tuserinfo1: ")
				.append(this.userInfo).append("\n").toString();
		return s;
	}
}
