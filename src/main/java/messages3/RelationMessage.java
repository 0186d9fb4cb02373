/*
 * Type-95 protocol message that carries one optional ElementRelation and passes it to a
 * RelationAddedListener's onRelationAdded on dispatch. The relation follows the superclass's part
 * behind a presence byte.
 */
package messages3;

import app.identity.rpc.RelationAddedListener;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class RelationMessage extends ProtocolMessage {
    private ElementRelation relation;

    public RelationMessage(ElementRelation relation) {
        this.relation = relation;
    }

    @Override
    public void dispatch(Object proxy) {
        ((RelationAddedListener) proxy).onRelationAdded(relation);
    }

    @Override
    public byte getType() {
        return 95;
    }

    public RelationMessage(ByteBuffer in) {
        super(in);
        assert in != null;
        if (in.get() == 0) {
            relation = null;
        } else {
            // Read through the shared ObjectSerializer and cast, while the write side calls the
            // relation's own toBytes, so both must agree on the layout.
            relation = (ElementRelation) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(in);
        }
    }

    @Override
    public void toBytes(ByteBuffer out) {
        super.toBytes(out);
        assert out != null;
        if (relation == null) {
            out.put((byte) 0);
        } else {
            out.put((byte) 1);
            relation.toBytes(out);
        }
    }

    /**
     * A null relation prints as a tab-indented "relation0: null" line after the superclass text.
     */
    @Override
    public String toString() {
        String result = super.toString();
        result += "\t\trelation0: " + relation + "\n";
        return result;
    }

}
