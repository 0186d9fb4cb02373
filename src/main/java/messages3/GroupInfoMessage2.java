/*
 * Reply message of type 92 carrying an optional public key and GroupInfo between a start and an
 * end signature marker. Each section is written behind a presence byte in this order: start
 * signature, public key, group info, end signature. The buffer constructor reads them back in the
 * same order. As a RelationListener, it turns a delivered ElementRelation into a
 * RelationEventMessage held in a field that is neither encoded nor printed. getResult is
 * unsupported and always throws.
 */
package messages3;

import app.identity.rpc.RelationListener;
import app.sync.GroupInfo;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.identity.relation.ElementRelation;
import crypto2.PublicKey;

import java.nio.ByteBuffer;

public class GroupInfoMessage2 extends AbstractMessage implements
		RelationListener {

	/**
	 * Field declaration order differs from wire order; only the read and write sequences in the
	 * constructor and toBytes define the layout.
	 */
	private GroupInfo groupInfo;
	private PublicKey publicKey;
	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	/**
	 * Set only by onRelation; it is never written by toBytes, so it does not survive encoding.
	 */
	private RelationEventMessage relationEventRecord;

	@Override
	public byte getType() {
		return 92;
	}

	@Override
	public void onRelation(ElementRelation relation) {
		// Each call replaces the previously stored event, so only the latest relation is kept.
		this.relationEventRecord = new RelationEventMessage(relation);
	}

	@Override
	public PartitioningKey getResult() {
		// Throws on every call, so callers cannot obtain a PartitioningKey from this message.
		throw new NotPossibleException();
	}

	public GroupInfoMessage2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if (buffer.get() == 0) {
			this.startSignature = null;
		} else {
			// Reading a start marker first means the signed content is framed by the two markers
			// read at the beginning and end.
			this.startSignature = AbstractSignedMessage.readMessage(buffer);
		}
		if (buffer.get() == 0) {
			this.publicKey = null;
		} else {
			this.publicKey = PublicKey.fromBuffer(buffer);
		}
		if (buffer.get() == 0) {
			this.groupInfo = null;
		} else {
			// Decoding goes through the shared serialization manager, and the result is cast, so a
			// stream holding a different type fails with ClassCastException.
			this.groupInfo = ((GroupInfo) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer));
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
		if (this.publicKey == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			this.publicKey.toBytes(buffer);
		}
		if (this.groupInfo == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// GroupInfo writes itself here, yet the constructor reads this section through
			// ObjectSerializer's manager, so both must agree on the byte form.
			this.groupInfo.toBytes(buffer);
		}
		if (this.endSignature == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// The end marker is written last, after every payload section, mirroring the read
			// order.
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
				"\t\tasymmetricpublickey2: ").append(this.publicKey)
				.append("\n").toString();
		s = new StringBuilder(String.valueOf(s)).append("\t\tgroupinfo1: ")
				.append(this.groupInfo).append("\n").toString();
		s = new StringBuilder(String.valueOf(s)).append(
				"\t\tzzzSignatureEndMarker: ").append(this.endSignature)
				.append("\n").toString();
		return s;
	}
}
