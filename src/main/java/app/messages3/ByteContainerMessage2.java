/*
 * Carries one optional ByteBlock with type code 9: toBytes writes the base fields, a presence byte
 * and, if present, the block's own encoding; the buffer constructor reverses that; and dispatch
 * passes the block, possibly null, to BlockCallback.onBlock.
 */
package app.messages3;

import app.rpc.command.BlockCallback;
import app.rpc.command.ByteBlock;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class ByteContainerMessage2 extends ProtocolMessage {

    private ByteBlock byteContainer;


    public ByteContainerMessage2( ByteBlock container ) {
        this.byteContainer = container;
    }

    @Override
    public void dispatch(Object callback) {
        ((BlockCallback) callback).onBlock(byteContainer);
    }

    @Override
    public byte getType() {
        return 9;
    }


    public ByteContainerMessage2( ByteBuffer buffer ) {
        super( buffer );

        assert (buffer != null);

        // Zero leaves the block null; otherwise ByteBlock.fromBuffer decodes it directly, without
        // the serialization manager that ApprovalMessage uses.
        if( buffer.get() == 0 ) {
            this.byteContainer = null;
        } else {
            this.byteContainer = ByteBlock.fromBuffer( buffer );
        }
    }


    public void toBytes( ByteBuffer buffer ) {
        super.toBytes( buffer );

        assert (buffer != null);

        if( this.byteContainer == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.byteContainer.toBytes( buffer );
        }
    }


    public String toString() {
        String result = super.toString();

        result += "\t\tbytecontainer0: " + this.byteContainer + "\n";

        return result;
    }
}
