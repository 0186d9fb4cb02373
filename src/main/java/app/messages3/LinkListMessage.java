/*
 * Reply of type 66 carrying a TransactionData, a ScoreEntry, an optional array of ElementLink and
 * a SearchAffect, framed by start and end signatures. Decoding and toBytes handle the same six
 * fields in the same order, each behind a presence byte after the ReplyMessage part, with the link
 * array prefixed by its length. Partitioning depends on commitFootprint, and the handler created
 * in onListed is kept only in memory.
 */
package app.messages3;

import app.element2.ScoreEntry;
import app.messages2.SearchAffect;
import app.rpc.command.ListCallback;
import app.transaction3.TransactionData;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;
import transaction3.IdentityRelationMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class LinkListMessage extends BaseMessage implements ListCallback {

	private TransactionData commitFootprint;
	private ScoreEntry flag;
	private ElementLink[] links;
	private SearchAffect searchAffect;
	private AbstractSignedMessage signatureStart;
	private AbstractSignedMessage signatureEnd;

	/**
	 * Never encoded; a decoded instance has it null until onListed is called.
	 */
	private ApprovalNotifyMessage handler;
	
	
	public LinkListMessage(TransactionData commitFootprint, ScoreEntry flag, ElementLink[] links,
			SearchAffect searchAffect, AbstractSignedMessage abstractSignedMessage) {
		this.commitFootprint = commitFootprint;
		this.flag = flag;
		this.links = links;
		this.searchAffect = searchAffect;
		// clone is called on the signature argument, so it must not be null; signatureEnd then
		// refers to that same clone.
		signatureStart = abstractSignedMessage.clone();
		signatureEnd = this.signatureStart;
	}
	
	@Override
    public byte getType() {
    	return 66;
    }
	
    public void onListed(IdentityRelationMessage transactionMessage) {
        // Each call replaces any handler set before.
        handler = new ApprovalNotifyMessage(transactionMessage);
    }

	/**
	 * Keyed on commitFootprint alone; the links do not influence partitioning.
	 */
	@Override
    public PartitioningKey getPartitioningKey() {
    	return new PartitioningKey(commitFootprint);
    }
    
    public LinkListMessage(ByteBuffer src)  {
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
            commitFootprint = null;
        }
        else {
            // A null commitFootprint decoded here is what getPartitioningKey later hands to
            // PartitioningKey.
            commitFootprint = TransactionData.fromBuffer(src);
        }
        if (src.get() == 0) {
            flag = null;
        }
        else {
            flag = ScoreEntry.read(src);
        }
        if (src.get() != 0) {
            int count = BufferCodec.readCompactInt(src);
            // Rejects a negative count or one larger than the bytes left; with 12 bytes remaining,
            // a count of 20 throws BufferUnderflowException instead of allocating 20 slots.
            if (count < 0 || count > src.remaining()) {
                throw new BufferUnderflowException();
            }
            // A count of 0 gives an empty array rather than null, and toBytes writes it back as
            // flag 1 with length 0.
            links = new ElementLink[count];
            for (int index = 0; index < count; ++index) {
                links[index] = ElementLink.read(src);
            }
        }
        else {
            links = null;
        }
        if (src.get() == 0) {
            searchAffect = null;
        }
        else {
            // Read through the shared serialization manager and cast; a stored object of another
            // type throws ClassCastException.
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
	 * Order: signatureStart, commitFootprint, flag, links, searchAffect, signatureEnd. It must
	 * mirror the ByteBuffer constructor.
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
        if (commitFootprint == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            commitFootprint.toBytes(dst);
        }
        if (flag == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            flag.toBytes(dst);
        }
        // Presence is tested the other way round from the other fields; each link must be
        // non-null, or its toBytes call throws NullPointerException.
        if (links != null) {
            dst.put((byte) 1);
            BufferCodec.putVarInt(links.length, dst);
            for (ElementLink link : links) {
                link.toBytes(dst);
            }
        }
        else {
            dst.put((byte) 0);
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
        String s = super.toString();
        s = s + "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
        s = s + "\t\tcommitfootprint1: " + commitFootprint + "\n";
        s = s + "\t\tflag2: " + flag + "\n";
        // The link block is omitted when the array is null; each element gets its own line,
        // indented one tab deeper.
        if (links != null) {
            s = s + "\t\tLink[" + links.length + "]:\n";
            for (ElementLink link : links) {
                s = s + "\t\t\tvar2: " + link + "\n";
            }
        }
        s = s + "\t\tsearchaffect4: " + searchAffect + "\n";
        s = s + "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
        return s;
    }

}
