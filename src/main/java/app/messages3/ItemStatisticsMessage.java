/*
 * Carries an element key and an optional array of ElementScore objects as a message with type code
 * 72. The buffer constructor and toBytes handle the key first, then the array as a presence byte,
 * a count and the entries. The partitioning key comes from the element key, and onTimeout, the
 * TimeoutCallback hook, stores a ClearStatsMessage kept only in memory.
 */
package app.messages3;

import app.rpc.command.TimeoutCallback;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.domain.identity.services.score.ElementScore;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ItemStatisticsMessage extends BaseMessage implements TimeoutCallback {


    private ElementKey elementKey;


    private ElementScore[] statistics;


    private ClearStatsMessage statsMessage;


    public byte getType() {
        return 72;
    }


    public void onTimeout() {
        this.statsMessage = new ClearStatsMessage();
    }


    @Override
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey( this.elementKey );
    }


    public ItemStatisticsMessage( ByteBuffer buffer ) {
        super( buffer );

        assert (buffer != null);

        if( buffer.get() == 0 ) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData( buffer );
        }

        if( buffer.get() == 0 ) {
            this.statistics = null;
        } else {

            int length0 = BufferCodec.readCompactInt( buffer );
            // A negative count, or one above the remaining bytes, throws BufferUnderflowException
            // before the array is made; with 3 bytes left, a count of 4 is rejected.
            if( length0 < 0 || length0 > buffer.remaining() ) {
                throw new BufferUnderflowException();
            }
            this.statistics = new ElementScore[length0];
            for( int index0 = 0; index0 < length0; index0++ ) {
                // Each score comes from the shared serialization manager and is cast, while
                // toBytes writes it with the score's own toBytes.
                ElementScore score = (ElementScore) ObjectSerializer.INSTANCE.getSerializationManager().readFrom( buffer );

                this.statistics[index0] = score;
            }
        }
    }


    public void toBytes( ByteBuffer buffer ) {
        super.toBytes( buffer );

        assert (buffer != null);

        if( this.elementKey == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.elementKey.toBytes( buffer );
        }

        if( this.statistics == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );

            // The count goes out before the scores, and every array slot must hold a score, since
            // each is written without a presence byte.
            BufferCodec.putVarInt( this.statistics.length, buffer );
            for( ElementScore score : this.statistics ) {
                score.toBytes( buffer );
            }
        }
    }


    public String toString() {
        String result = super.toString();

        result += "\t\telementkey1: " + this.elementKey + "\n";

        if( this.statistics != null ) {
            result += "\t\tItemStatisticsWrapper[" + this.statistics.length + "]:" + "\n";
            for( ElementScore score : this.statistics ) {
                result += "\t\t\tvar2: " + score + "\n";
            }
        }

        return result;
    }
}
