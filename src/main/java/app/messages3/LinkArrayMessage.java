/*
 * Reply of type 46 carrying an ElementLink, a CacheEntry, an optional array of ThumbnailElement
 * and a SignedMessage, framed by start and end signatures. The ByteBuffer constructor and toBytes
 * walk the same six fields in the same order, each behind a presence byte, after the ReplyMessage
 * part; the array puts a count before its elements. Partitioning uses the link alone, and the
 * handler set by onLocked stays in memory only.
 */
package app.messages3;

import app.cache3.CacheEntry;
import app.element2.ThumbnailElement;
import app.protocol.SignedMessage;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import app.rpc.command.LockCallback;
import transaction3.IdentityRelationMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class LinkArrayMessage extends BaseMessage implements LockCallback {

    private ElementLink link;
    private CacheEntry synchronizableId;
    private ThumbnailElement[] thumbnails;
    private SignedMessage accessProof;
    private AbstractSignedMessage signatureStart;
    private AbstractSignedMessage signatureEnd;

    /**
     * Not part of the encoding; a decoded message has it null until onLocked runs.
     */
    private ApprovalRevoke2 handler;
	
	
	public LinkArrayMessage(ElementLink link, CacheEntry synchronizableId, ThumbnailElement[] thumbnails,
			SignedMessage accessProof, AbstractSignedMessage abstractSignedMessage) {
		this.link = link;
		this.synchronizableId = synchronizableId;
		this.thumbnails = thumbnails;
		this.accessProof = accessProof;
		// The signature argument must be non-null, since clone is called on it; start and end then
		// share one clone, so toBytes writes the same signature twice.
		signatureStart = abstractSignedMessage.clone();
		signatureEnd = this.signatureStart;		
	}
	
	@Override
    public byte getType() {
    	return 46;
    }
	
    /**
     * Each call replaces the earlier handler.
     */
    public void onLocked(IdentityRelationMessage transactionMessage) {
        handler = new ApprovalRevoke2(transactionMessage);
    }

	/**
	 * Uses link only. A link decoded from a 0 flag is null and is passed on unchanged.
	 */
	@Override
    public PartitioningKey getPartitioningKey() {
    	return new PartitioningKey(link);
    }
    
    public LinkArrayMessage(ByteBuffer src)  {
    	super(src);
    	assert src != null;
        // Each field is preceded by a flag byte: 0 means null.
        if (src.get() == 0) {
            signatureStart = null;
        }
        else {
            signatureStart = AbstractSignedMessage.readMessage(src);
        }
        if (src.get() == 0) {
            accessProof = null;
        }
        else {
            // Decoded through the shared serialization manager and cast, so an object of another
            // type throws ClassCastException.
            accessProof = (SignedMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(src);
        }
        if (src.get() == 0) {
            link = null;
        }
        else {
            link = ElementLink.read(src);
        }
        if (src.get() == 0) {
            synchronizableId = null;
        }
        else {
            synchronizableId = CacheEntry.fromBuffer(src);
        }
        // Unlike the other fields, this branch tests for presence first; any nonzero byte means a
        // count and elements follow.
        if (src.get() != 0) {
            int count = BufferCodec.readCompactInt(src);
            // The count is capped by the bytes left, so a count of 1000 with 40 bytes remaining
            // throws BufferUnderflowException before any array is allocated; a negative count
            // fails the same way.
            if (count < 0 || count > src.remaining()) {
                throw new BufferUnderflowException();
            }
            // A count of 0 yields an empty array, which stays distinct from the null produced by a
            // 0 flag.
            thumbnails = new ThumbnailElement[count];
            for (int index = 0; index < count; ++index) {
                thumbnails[index] = (ThumbnailElement) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(src);
            }
        }
        else {
            thumbnails = null;
        }
        if (src.get() == 0) {
            signatureEnd = null;
        }
        else {
            signatureEnd = AbstractSignedMessage.readMessage(src);
        }
    }
    
	/**
	 * Order: signatureStart, accessProof, link, synchronizableId, thumbnails, signatureEnd. It
	 * must match the ByteBuffer constructor.
	 */
	@Override
    public void toBytes(ByteBuffer dst) {
        super.toBytes(dst);
        assert dst != null;
        if (signatureStart == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            signatureStart.toBytes(dst);
        }
        if (accessProof == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            accessProof.toBytes(dst);
        }
        if (link == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            link.toBytes(dst);
        }
        if (synchronizableId == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            synchronizableId.toBytes(dst);
        }
        // Every element must be non-null, since toBytes is called on each one; the length goes out
        // first so the reader knows how many elements to read.
        if (thumbnails != null) {
            dst.put((byte) 1);
            BufferCodec.putVarInt(thumbnails.length, dst);
            for (ThumbnailElement thumbnail : thumbnails) {
                thumbnail.toBytes(dst);
            }
        }
        else {
            dst.put((byte) 0);
        }
        if (signatureEnd == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            signatureEnd.toBytes(dst);
        }
    }

    @Override
    public String toString() {
        String s = super.toString();
        s = s + "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
        s = s + "\t\taccessproof4: " + accessProof + "\n";
        s = s + "\t\tlink1: " + link + "\n";
        s = s + "\t\tsynchronizableid2: " + synchronizableId + "\n";
        // The thumbnail block is left out entirely when the array is null, while the other fields
        // print null.
        if (thumbnails != null) {
            s = s + "\t\tThumbnailElement[" + thumbnails.length + "]:\n";
            for (ThumbnailElement thumbnail : thumbnails) {
                s = s + "\t\t\tvar2: " + thumbnail + "\n";
            }
        }
        s = s + "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
        return s;
    }

}
