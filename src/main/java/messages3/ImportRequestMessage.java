/*
 * Reply message of type 86 carrying one optional CredentialsPacket behind a presence byte, decoded
 * through the shared serialization manager. As a ReplyListener, it wraps a received
 * ParameterMapPacket in an ImportAnswerMessage kept in a field that is not serialized. getResult
 * always throws NotPossibleException.
 */
package messages3;

import app.identity.rpc.CredentialsPacket;
import app.identity.rpc.ParameterMapPacket;
import app.identity.rpc.ReplyListener;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;

import java.nio.ByteBuffer;

public class ImportRequestMessage extends AbstractMessage implements
		ReplyListener {

	private CredentialsPacket importRequest;
	/**
	 * Filled only by onReply and never written by toBytes or shown by toString.
	 */
	private ImportAnswerMessage importRecord;

	@Override
	public byte getType() {
		return 86;
	}

	public void onReply(ParameterMapPacket map) {
		// A later reply overwrites an earlier one; only the last is kept.
		this.importRecord = new ImportAnswerMessage(map);
	}

	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}

	public ImportRequestMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if (buffer.get() == 0) {
			this.importRequest = null;
		} else {
			// The cast fails with ClassCastException if the serialized object is not a
			// CredentialsPacket.
			this.importRequest = ((CredentialsPacket) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer));
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (this.importRequest == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// The packet writes its own bytes, while the constructor reads them back through
			// ObjectSerializer, so the two forms must match.
			this.importRequest.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = new StringBuilder(String.valueOf(s)).append("\t\timportrequest1: ")
				.append(this.importRequest).append("\n").toString();
		return s;
	}
}
