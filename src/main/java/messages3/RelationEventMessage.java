/*
 * Protocol message of type 93 carrying one optional ElementRelation behind a presence byte,
 * decoded through the shared serialization manager. Dispatching it calls onRelation, which
 * GroupInfoMessage2 implements by storing a new RelationEventMessage built from the same relation.
 */
package messages3;

import app.identity.rpc.RelationListener;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.domain.identity.relation.ElementRelation;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class RelationEventMessage extends ProtocolMessage {

	/**
	 * May be null, either from the constructor argument or a 0 presence byte, and is then passed
	 * on as null.
	 */
	private ElementRelation relation;

	public RelationEventMessage(ElementRelation relation) {
		this.relation = relation;
	}

	@Override
	public void dispatch(Object listener) {
		((RelationListener) listener).onRelation(this.relation);
	}

	@Override
	public byte getType() {
		return 93;
	}

	public RelationEventMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if (buffer.get() == 0) {
			this.relation = null;
		} else {
			// The cast throws ClassCastException if the stored object is not an ElementRelation.
			this.relation = ((ElementRelation) ObjectSerializer.INSTANCE
					.getSerializationManager().readFrom(buffer));
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (this.relation == null) {
			buffer.put((byte) 0);
		} else {
			buffer.put((byte) 1);
			// The relation writes itself, but the constructor reads it back via ObjectSerializer,
			// so both forms must line up.
			this.relation.toBytes(buffer);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = new StringBuilder(String.valueOf(s)).append("\t\trelation0: ")
				.append(this.relation).append("\n").toString();
		return s;
	}
}
