/*
 * Protocol message of type 65 with the same layout as RelationEventMessage, one optional
 * ElementRelation behind a presence byte, but dispatched to
 * RelationRemovalListener.onRelationRemoved. Since their bytes after the header match, only the
 * type byte tells the two apart.
 */
package messages3;

import app.identity.rpc.RelationRemovalListener;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.domain.identity.relation.ElementRelation;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class RelationMessage2 extends ProtocolMessage {

	private ElementRelation relation;

	public RelationMessage2(ElementRelation relation) {
		this.relation = relation;
	}

	/**
	 * The listener must be a RelationRemovalListener; a RelationListener alone would fail the
	 * cast.
	 */
	@Override
	public void dispatch(Object listener) {
		((RelationRemovalListener) listener).onRelationRemoved(this.relation);
	}

	@Override
	public byte getType() {
		return 65;
	}

	public RelationMessage2(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if (buffer.get() == 0) {
			this.relation = null;
		} else {
			// Decoding is shared with RelationEventMessage: the serialization manager reads the
			// object, and a wrong type fails the cast.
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
			// A null relation writes only a 0 byte; otherwise 1 is followed by the relation's own
			// bytes.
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
