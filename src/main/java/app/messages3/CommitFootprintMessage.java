/*
 * Reply of type 52 holding a TransactionData, a NotificationBatchMessage, a SearchAffect and a
 * SignedMessage between a start and an end AbstractSignedMessage. Every field is optional: the
 * ByteBuffer constructor and toBytes walk the same six fields in the same order, each behind a
 * presence byte, after the ReplyMessage part. Partitioning uses commitFootprint alone, and
 * onQuotaChanged stores an ApprovalNotice that is never encoded.
 */
package app.messages3;

import app.messages2.NotificationBatchMessage;
import app.messages2.SearchAffect;
import app.protocol.SignedMessage;
import app.rpc.command.QuotaCallback;
import app.transaction3.TransactionData;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import transaction3.IdentityRelationMessage;

import java.nio.ByteBuffer;

public class CommitFootprintMessage extends BaseMessage implements QuotaCallback {

    private TransactionData commitFootprint;
    private NotificationBatchMessage actionAffect;
    private SearchAffect searchAffect;
    private SignedMessage accessProof;
    /**
     * Written first and last in the encoding; when decoded, each may be null on its own.
     */
    private AbstractSignedMessage signatureStart;
    private AbstractSignedMessage signatureEnd;

    /**
     * Kept in memory only: neither toBytes nor the ByteBuffer constructor touches it, so a decoded
     * message starts with it null.
     */
    private ApprovalNotice handler;
	
	@Override
    public byte getType() {
    	return 52;
    }
	
	
    /**
     * Replaces any earlier handler on each call; the argument goes to ApprovalNotice as is.
     */
    public void onQuotaChanged(IdentityRelationMessage transactionMessage) {
        handler = new ApprovalNotice(transactionMessage);
    }

	/**
	 * Derived from commitFootprint only, which is null when its flag byte was 0.
	 */
	@Override
    public PartitioningKey getPartitioningKey() {
    	return new PartitioningKey(commitFootprint);
    }
    
    /**
     * Fields are read in the order of their flags: accessProof comes
     * before actionAffect and commitFootprint.
     */
    public CommitFootprintMessage(ByteBuffer src)  {
    	// The ReplyMessage part is read before the first presence byte, matching toBytes, which
    	// calls super.toBytes before writing any flag.
    	super(src);
    	assert src != null;
        // Each field is preceded by a flag byte: 0 means null.
        if (src.get() == 0) {
            signatureStart = null;
        }
        else {
            // Any nonzero flag byte counts as present, not only the 1 that toBytes writes.
            signatureStart = AbstractSignedMessage.readMessage(src);
        }
        if (src.get() == 0) {
            accessProof = null;
        }
        else {
            // accessProof, actionAffect and searchAffect go through the shared serialization
            // manager and are cast to their field type, so a stream holding another type throws
            // ClassCastException here.
            accessProof = (SignedMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(src);
        }
        if (src.get() == 0) {
            actionAffect = null;
        }
        else {
            actionAffect = (NotificationBatchMessage) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(src);
        }
        if (src.get() == 0) {
            commitFootprint = null;
        }
        else {
            // Example: with only commitFootprint set, the flags read 0, 0, 0, then 1 followed by
            // the footprint bytes, then 0, 0.
            commitFootprint = TransactionData.fromBuffer(src);
        }
        if (src.get() == 0) {
            searchAffect = null;
        }
        else {
            searchAffect = (SearchAffect) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(src);
        }
        if (src.get() == 0) {
            signatureEnd = null;
        }
        else {
            signatureEnd = AbstractSignedMessage.readMessage(src);
        }
    }
    

	/**
	 * Order: signatureStart, accessProof, actionAffect, commitFootprint, searchAffect,
	 * signatureEnd. It must stay identical to the ByteBuffer constructor, or decoding misreads
	 * everything after the first difference.
	 */
	@Override
    public void toBytes(ByteBuffer dst) {
        super.toBytes(dst);
        assert dst != null;
        // Each field writes a single 0 byte when null, or 1 followed by its own encoding.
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
        if (actionAffect == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            actionAffect.toBytes(dst);
        }
        if (commitFootprint == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            commitFootprint.toBytes(dst);
        }
        if (searchAffect == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            searchAffect.toBytes(dst);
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
        // Lists the fields in encoding order after the base text, one tab-indented line each; a
        // null field prints as null.
        String s = super.toString();
        s = s + "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
        s = s + "\t\taccessproof4: " + accessProof + "\n";
        s = s + "\t\tactionaffect2: " + actionAffect + "\n";
        s = s + "\t\tcommitfootprint1: " + commitFootprint + "\n";
        s = s + "\t\tsearchaffect3: " + searchAffect + "\n";
        s = s + "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
        return s;
    }

}
