/*
 * Reply of type 44 carrying three ElementKey values, a CacheEntry and a SearchAffect between a
 * start and an end signature. The ByteBuffer constructor and toBytes handle the fields in one
 * fixed order, each behind a presence byte after the ReplyMessage part, and toString prints them
 * in that same order. Partitioning uses elementKey1 only, and onShared stores an ApprovalConfirm
 * that is never encoded.
 */
package app.messages3;

import app.cache3.CacheEntry;
import app.messages2.SearchAffect;
import app.rpc.command.ShareCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;

public class SignedElementKeysMessage extends BaseMessage implements ShareCallback {

	private ElementKey elementKey1;
	private ElementKey elementKey2;
	private CacheEntry synchronizableId;
	private ElementKey elementKey4;
	private SearchAffect searchAffect;
	private AbstractSignedMessage signatureStart;
	private AbstractSignedMessage signatureEnd;

	/**
	 * Kept in memory only; a decoded instance has it null until onShared is called, and each call
	 * replaces it.
	 */
	private ApprovalConfirm handler;
	
	
	public SignedElementKeysMessage(ElementKey elementKey1, ElementKey elementKey2, CacheEntry synchronizableId,
			ElementKey elementKey4, SearchAffect searchAffect, AbstractSignedMessage abstractSignedMessage) {
		this.elementKey1 = elementKey1;
		this.elementKey2 = elementKey2;
		this.synchronizableId = synchronizableId;
		this.elementKey4 = elementKey4;
		this.searchAffect = searchAffect;
		// The signature argument must be non-null because it is cloned; signatureEnd shares that
		// clone, so the encoding carries the same signature at both ends.
		signatureStart = abstractSignedMessage.clone();
		signatureEnd = this.signatureStart;
	}
	
	@Override
    public byte getType() {
    	return 44;
    }
	
    public void onShared(IdentityRelationMessage transactionMessage) {
        handler = new ApprovalConfirm(transactionMessage);
    }

	@Override
    public PartitioningKey getPartitioningKey() {
    	// The other keys and fields do not affect partitioning; a null elementKey1 is passed on as
    	// is.
    	return new PartitioningKey(elementKey1);
    }
    
    public SignedElementKeysMessage(ByteBuffer src)  {
    	super(src);
        assert src != null;
        // Each field is preceded by a flag byte: 0 means null.
        if (src.get() == 0) {
            signatureStart = null;
        }
        else {
            // Any nonzero flag counts as present, not only the 1 that toBytes writes.
            signatureStart = AbstractSignedMessage.readMessage(src);
        }
        if (src.get() == 0) {
            elementKey1 = null;
        }
        else {
            elementKey1 = ElementKey.createFromData(src);
        }
        if (src.get() == 0) {
            elementKey2 = null;
        }
        else {
            elementKey2 = ElementKey.createFromData(src);
        }
        if (src.get() == 0) {
            elementKey4 = null;
        }
        else {
            elementKey4 = ElementKey.createFromData(src);
        }
        if (src.get() == 0) {
            searchAffect = null;
        }
        else {
            // Decoded through the shared serialization manager and cast to SearchAffect, so
            // another stored type throws ClassCastException.
            searchAffect = (SearchAffect) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(src);
        }
        if (src.get() == 0) {
            synchronizableId = null;
        }
        else {
            // synchronizableId is read after searchAffect, not third as in the constructor's
            // parameter list; toBytes keeps it in the same position.
            synchronizableId = CacheEntry.fromBuffer(src);
        }
        if (src.get() == 0) {
            signatureEnd = null;
        }
        else {
            signatureEnd = AbstractSignedMessage.readMessage(src);
        }
    }

    /**
     * Order: signatureStart, elementKey1, elementKey2, elementKey4, searchAffect,
     * synchronizableId, signatureEnd; it must match the ByteBuffer constructor, since a flag read
     * out of place shifts every later field.
     */
    @Override
    public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        // Example: with only elementKey1 set, the output is 0, then 1 plus the key bytes, then
        // five 0 bytes.
        if (signatureStart == null) {
            buffer.put((byte) 0);
        }
        else {
            buffer.put((byte) 1);
            signatureStart.toBytes(buffer);
        }
        if (elementKey1 == null) {
            buffer.put((byte) 0);
        }
        else {
            buffer.put((byte) 1);
            elementKey1.toBytes(buffer);
        }
        if (elementKey2 == null) {
            buffer.put((byte) 0);
        }
        else {
            buffer.put((byte) 1);
            elementKey2.toBytes(buffer);
        }
        if (elementKey4 == null) {
            buffer.put((byte) 0);
        }
        else {
            buffer.put((byte) 1);
            elementKey4.toBytes(buffer);
        }
        if (searchAffect == null) {
            buffer.put((byte) 0);
        }
        else {
            buffer.put((byte) 1);
            searchAffect.toBytes(buffer);
        }
        if (synchronizableId == null) {
            buffer.put((byte) 0);
        }
        else {
            buffer.put((byte) 1);
            synchronizableId.toBytes(buffer);
        }
        if (signatureEnd == null) {
            buffer.put((byte) 0);
        }
        else {
            buffer.put((byte) 1);
            signatureEnd.toBytes(buffer);
        }
    }

    @Override
    public String toString() {
        // Lines follow the encoding order, so synchronizableid3 prints after searchaffect5; a null
        // field prints as null.
        String s = super.toString();
        s = s + "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
        s = s + "\t\telementkey1: " + elementKey1 + "\n";
        s = s + "\t\telementkey2: " + elementKey2 + "\n";
        s = s + "\t\telementkey4: " + elementKey4 + "\n";
        s = s + "\t\tsearchaffect5: " + searchAffect + "\n";
        s = s + "\t\tsynchronizableid3: " + synchronizableId + "\n";
        s = s + "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
        return s;
    }

}
