/*
 * Carries an array of LinkEntry objects and a CacheEntry for one element as a message with type
 * code 40. Its wire body is five optional parts, each behind a presence byte: start marker,
 * element key, link array as a count and then entries, cache entry, and end marker; toBytes and
 * the buffer constructor must keep that order. The object constructor makes the end marker the
 * same object as the start marker, and onResult, the ArrayCallback hook, builds a RunMessage kept
 * only in memory.
 */
package app.messages3;

import app.cache3.CacheEntry;
import app.element3.LinkEntry;
import app.rpc.command.ArrayCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class EncryptedLinksMessage extends BaseMessage implements ArrayCallback {


    private ElementKey elementKey;


    private CacheEntry synchronizableId;


    private LinkEntry[] encryptedLinks;


    private AbstractSignedMessage signatureStart;


    private AbstractSignedMessage signatureEnd;


    /**
     * Set only by onResult and not part of the wire form.
     */
    private RunMessage details;


    /**
     * signatureStartMarker must be non-null because clone is called on it; the clone is stored and
     * the same reference becomes the end marker, so toBytes writes that marker at both ends.
     */
    public EncryptedLinksMessage( ElementKey elementKey, CacheEntry synchronizableId, LinkEntry[] links, AbstractSignedMessage signatureStartMarker ) {
        this.elementKey = elementKey;
        this.synchronizableId = synchronizableId;
        this.encryptedLinks = links;
        this.signatureStart = signatureStartMarker.clone();
        this.signatureEnd = this.signatureStart;
    }


    public byte getType() {
        return 40;
    }


    public void onResult() {
        this.details = new RunMessage();
    }


    @Override
    public PartitioningKey getPartitioningKey() {
        return new PartitioningKey( this.elementKey );
    }


    public EncryptedLinksMessage( ByteBuffer buffer ) {
        super( buffer );

        assert (buffer != null);

        if( buffer.get() == 0 ) {
            this.signatureStart = null;
        } else {
            this.signatureStart = AbstractSignedMessage.readMessage( buffer );
        }

        if( buffer.get() == 0 ) {
            this.elementKey = null;
        } else {
            this.elementKey = ElementKey.createFromData( buffer );
        }

        if( buffer.get() == 0 ) {
            this.encryptedLinks = null;
        } else {

            int length0 = BufferCodec.readCompactInt( buffer );
            // The count is checked before any allocation: a negative count, or one larger than the
            // bytes left, throws BufferUnderflowException, so with 200 bytes remaining a count of
            // 1000 is rejected rather than sizing a 1000-slot array.
            if( length0 < 0 || length0 > buffer.remaining() ) {
                throw new BufferUnderflowException();
            }
            this.encryptedLinks = new LinkEntry[length0];
            for( int index0 = 0; index0 < length0; index0++ ) {
                // Entries are decoded one after another in array order by LinkEntry.read, each
                // consuming its own bytes.
                LinkEntry link = LinkEntry.read( buffer );

                this.encryptedLinks[index0] = link;
            }
        }

        if( buffer.get() == 0 ) {
            this.synchronizableId = null;
        } else {
            this.synchronizableId = CacheEntry.fromBuffer( buffer );
        }

        if( buffer.get() == 0 ) {
            this.signatureEnd = null;
        } else {
            this.signatureEnd = AbstractSignedMessage.readMessage( buffer );
        }
    }


    public void toBytes( ByteBuffer buffer ) {
        super.toBytes( buffer );

        assert (buffer != null);

        if( this.signatureStart == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.signatureStart.toBytes( buffer );
        }

        if( this.elementKey == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.elementKey.toBytes( buffer );
        }

        if( this.encryptedLinks == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );

            // The count goes out before the entries so the decoder can size the array; presence
            // byte 1 with count 0 is how an empty array differs from a null one, which writes only
            // byte 0.
            BufferCodec.putVarInt( this.encryptedLinks.length, buffer );
            for( LinkEntry link : this.encryptedLinks ) {
                link.toBytes( buffer );
            }
        }

        if( this.synchronizableId == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.synchronizableId.toBytes( buffer );
        }

        if( this.signatureEnd == null ) {
            buffer.put( (byte) 0 );
        } else {
            buffer.put( (byte) 1 );
            this.signatureEnd.toBytes( buffer );
        }
    }


    public String toString() {
        String result = super.toString();

        result += "\t\taaaSignatureStartMarker: " + this.signatureStart + "\n";
        result += "\t\telementkey1: " + this.elementKey + "\n";

        // A null array prints nothing, while an empty one prints a header showing length 0.
        if( this.encryptedLinks != null ) {
            result += "\t\tSingleEncryptedLink[" + this.encryptedLinks.length + "]:" + "\n";
            for( LinkEntry link : this.encryptedLinks ) {
                result += "\t\t\tvar2: " + link + "\n";
            }
        }

        result += "\t\tsynchronizableid2: " + this.synchronizableId + "\n";
        result += "\t\tzzzSignatureEndMarker: " + this.signatureEnd + "\n";

        return result;
    }
}
