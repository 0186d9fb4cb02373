/*
 * Carries an optional ElementRelation array and passes it to a RelationsListener on dispatch.
 * After the ProtocolMessage header the byte form is a presence byte, then a variable-length count
 * and each relation in order. A null array is a single 0 byte, while an empty array is 1 followed
 * by a zero count. Each relation is read back through the shared serialization manager and cast.
 */
package messages3;

import app.identity.rpc.RelationsListener;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.relation.ElementRelation;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class RelationArrayMessage extends ProtocolMessage {

    private ElementRelation[]       relations;

    
    public RelationArrayMessage(ElementRelation[] relations) {
        this.relations = relations;
    }
    
    @Override
    public void dispatch(Object listener) {
        ((RelationsListener)listener).onRelations(this.relations);
    }
    
    @Override
    public byte getType() {
        return 75;
    }

    public RelationArrayMessage(ByteBuffer buf) {
        super(buf);
        assert buf != null;
        if (buf.get() != 0) {
            int relationssize = BufferCodec.readCompactInt(buf);
            // The count is checked against the remaining bytes before the array is made, so a
            // count of 10000 with 50 bytes left throws BufferUnderflowException.
            if (relationssize < 0 || relationssize > buf.remaining()) {
                throw new BufferUnderflowException();
            }
            this.relations = new ElementRelation[relationssize];
            
            for (int j = 0; j < relationssize; ++j) {
                this.relations[j] = (ElementRelation) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buf);
            }
        } else {
            this.relations = null;
        }
    }
    
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        if (this.relations != null) {
            buffer.put((byte) 1);
            BufferCodec.putVarInt(this.relations.length, buffer);
            // Every element must be non-null, because there is no per-element flag.
            for (ElementRelation relation: this.relations) { 
                relation.toBytes(buffer);
            }
        } else {
            buffer.put((byte) 0);
        }
    }
    
    @Override
    public String toString() {
        String result = super.toString();
        if (this.relations != null) {
            result += "\t\tRelation[" + this.relations.length + "]:\n";
            for (ElementRelation relation: this.relations) {
                result += "\t\t\tvar2: " + relation + "\n";
            }
        }
        return result;
    }

}
