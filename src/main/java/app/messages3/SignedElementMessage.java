/*
 * Reply of type 38 carrying an ElementKey and a CacheEntry between a start and an end signature,
 * each field optional behind a presence byte after the ReplyMessage part. The constructor clones
 * one signature into both ends, and onPaused stores a fresh MarkerMessage in memory only.
 */
package app.messages3;

import app.cache3.CacheEntry;
import app.rpc.command.PauseCallback;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;

import java.nio.ByteBuffer;

public class SignedElementMessage extends BaseMessage implements PauseCallback {

	private ElementKey elementKey;
	private CacheEntry synchronizableId;
	private AbstractSignedMessage signatureStart;
	private AbstractSignedMessage signatureEnd;

	/**
	 * Not encoded; a decoded message has it null until onPaused runs, and each call replaces it.
	 */
	private MarkerMessage state;
	
	public SignedElementMessage(ElementKey elementKey, CacheEntry synchronizableId, AbstractSignedMessage abstractSignedMessage) {
		this.elementKey = elementKey;
		this.synchronizableId = synchronizableId;
		// clone is called on the argument, so a null signature throws NullPointerException;
		// signatureEnd then points to the same clone.
		signatureStart = abstractSignedMessage.clone();
		signatureEnd = this.signatureStart;
	}
	
	@Override
    public byte getType() {
    	return 38;
    }
	
    public void onPaused() {
        state = new MarkerMessage();
    }

	/**
	 * Partitioning depends on elementKey alone.
	 */
	@Override
    public PartitioningKey getPartitioningKey() {
    	return new PartitioningKey(elementKey);
    }
    
    public SignedElementMessage(ByteBuffer src)  {
    	super(src);
    	assert src != null;
        // Each field is preceded by a flag byte: 0 means null.
        if (src.get() == 0) {
            signatureStart = null;
        }
        else {
            // Any nonzero flag reads as present, so decoding accepts more than the 1 that toBytes
            // writes.
            signatureStart = AbstractSignedMessage.readMessage(src);
        }
        if (src.get() == 0) {
            elementKey = null;
        }
        else {
            // A null elementKey from a 0 flag reaches getPartitioningKey unchanged.
            elementKey = ElementKey.createFromData(src);
        }
        if (src.get() == 0) {
            synchronizableId = null;
        }
        else {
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
	 * Order: signatureStart, elementKey, synchronizableId, signatureEnd. It must mirror the
	 * ByteBuffer constructor, since any flag read out of place shifts every field after it.
	 */
	@Override
    public void toBytes(ByteBuffer dst) {
        super.toBytes(dst);
        assert dst != null;
        // Example: built by the public constructor with a non-null elementKey and a null
        // synchronizableId, this writes 1 and the signature, 1 and the key, 0, then 1 and the same
        // signature again.
        if (signatureStart == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            signatureStart.toBytes(dst);
        }
        if (elementKey == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            elementKey.toBytes(dst);
        }
        if (synchronizableId == null) {
            dst.put((byte) 0);
        }
        else {
            dst.put((byte) 1);
            synchronizableId.toBytes(dst);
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
        // One tab-indented line per field in encoding order; null fields print as null.
        String s = super.toString();
        s = s + "\t\taaaSignatureStartMarker: " + signatureStart + "\n";
        s = s + "\t\telementkey1: " + elementKey + "\n";
        s = s + "\t\tsynchronizableid2: " + synchronizableId + "\n";
        s = s + "\t\tzzzSignatureEndMarker: " + signatureEnd + "\n";
        return s;
    }

}
