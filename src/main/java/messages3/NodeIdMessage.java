/*
 * Reply message of type 16 carrying an optional NodeId between start and end signature markers.
 * Each part is behind a presence byte, and the parts are written and read as start signature, node
 * id, end signature. As a FlushListener, it creates a FlushMessage on onFlush and keeps it in an
 * unserialized field. getResult is unsupported and always throws.
 */
package messages3;

import app.identity.rpc.FlushListener;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class NodeIdMessage extends AbstractMessage implements FlushListener {

	private NodeId nodeId;
	private AbstractSignedMessage startSignature;
	private AbstractSignedMessage endSignature;
	/**
	 * Assigned only by onFlush and ignored by toBytes and toString.
	 */
	private FlushMessage nodeDetails;

	@Override
	public byte getType() {
		return 16;
	}

	public void onFlush() {
		// Each flush replaces the stored FlushMessage with a new empty one.
		this.nodeDetails = new FlushMessage();
	}

	@Override
	public PartitioningKey getResult() {
		// Always throws NotPossibleException; no result is produced.
		throw new NotPossibleException();
	}

	public NodeIdMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if (buffer.get() == 0) {
			this.startSignature = null;
		} else {
			this.startSignature = AbstractSignedMessage.readMessage(buffer);
		}
		if (buffer.get() == 0) {
			this.nodeId = null;
		} else {
			// The node id sits between the two markers, so reading it out of order would misalign
			// the end signature.
			this.nodeId = NodeId.createFromData(buffer);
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
		if (this.nodeId == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// A null nodeId writes only the 0 byte, and the reader then skips straight to the end
			// marker's presence byte.
			this.nodeId.toBytes(buffer);
		}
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
		s = new StringBuilder(String.valueOf(s)).append("\t\tnodeid1: ").append(
				this.nodeId).append("\n").toString();
		s = new StringBuilder(String.valueOf(s)).append(
				"\t\tzzzSignatureEndMarker: ").append(this.endSignature)
				.append("\n").toString();
		return s;
	}
}
