/*
 * Reply message of type 122 holding only a start and an end signature marker, each behind a
 * presence byte. Built from a record, it clones the signature once and uses that one object for
 * both markers, so toBytes writes the same signature twice. As a UserAddedListener, it wraps a
 * delivered Quota in a UserQuotaMessage3 that is never encoded. getResult always throws
 * NotPossibleException.
 */
package messages3;

import app.identity.rpc.UserAddedListener;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.users.Quota;

import java.nio.ByteBuffer;

public class SignedMessage extends AbstractMessage implements
		UserAddedListener {

	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	/**
	 * Set only by onUserAdded and not part of the encoded or printed form.
	 */
	private UserQuotaMessage3 userRecord;

	/**
	 * A null record makes record.clone() throw NullPointerException.
	 */
	public SignedMessage(AbstractSignedMessage record) {
		// start and end markers share one copy of the given signature
		this.startSignature = record.clone();
		// Both fields now reference the same object, so any change through one marker is visible
		// through the other.
		this.endSignature = this.startSignature;
	}

	@Override
	public byte getType() {
		return 122;
	}

	public void onUserAdded(Quota quota) {
		this.userRecord = new UserQuotaMessage3(quota);
	}

	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}

	public SignedMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// Decoding reads each marker on its own, so the two fields are filled independently here
		// rather than shared as in the record constructor.
		if (buffer.get() == 0) {
			this.startSignature = null;
		} else {
			this.startSignature = AbstractSignedMessage.readMessage(buffer);
		}
		if (buffer.get() == 0) {
			this.endSignature = null;
		} else {
			this.endSignature = AbstractSignedMessage.readMessage(buffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (this.startSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.startSignature.toBytes(buffer);
		}
		// The end marker is written even when it is the same object as the start marker, so its
		// bytes appear twice.
		if (this.endSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.endSignature.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = new StringBuilder(String.valueOf(s)).append(
				"\t\taaaSignatureStartMarker: ").append(this.startSignature)
				.append("\n").toString();
		s = new StringBuilder(String.valueOf(s)).append(
				"\t\tzzzSignatureEndMarker: ").append(this.endSignature)
				.append("\n").toString();
		return s;
	}
}
