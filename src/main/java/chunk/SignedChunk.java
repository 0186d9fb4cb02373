/*
 * A signed chunk is a sized chunk of type 3 that adds fragmentation parameters and an optional
 * signature list, whose presence flag bit 8 records. After the SizedChunk fields it serializes the
 * parameters and then the signature, if one is held. process fetches the signed fragments and then
 * drops the signature. applyTo asks the plain service for the fragments under the hash key, with
 * the outcome delivered through a SignedChunkCallback.
 */
package chunk;

import app.content.FileNode;
import app.job.ElementKeyPair;
import fragments.FragmentList;
import services.ServiceLocator;

import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.meta.transactions.helper.TransactionTaskRunner;

import java.nio.ByteBuffer;

public class SignedChunk extends SizedChunk {
    private FragmentationParameters content;
    private FragmentList signature;

    public SignedChunk(FragmentationParameters content, HashKey hashKey, long size) {
        super(hashKey, size);
        this.content = content;
    }

    public SignedChunk(ByteBuffer buff) {
        super(buff);
        content = FragmentationParameters.readFrom(buff);
        // The signature is read only when bit 8 is set; toBytes writes it whenever it is non-null,
        // and clearSignature updates both together.
        if ((flags & 8) != 0)
            signature = FragmentList.read(buff);
    }

    public SignedChunk(FileNode content, boolean contentBased) {
        super(content, contentBased);
        this.content = content.getDescriptor().getPayload();
        signature = content.getMetadata();
        // Bit 8 is set after the superclass constructor, because that constructor assigns flags
        // from contentBased alone.
        flags |= 8;
        assert signature != null;
    }

    @Override
    public FragmentList process(ElementKeyPair ekeyPair, AbstractSignedMessage message) {
        FragmentList res = ServiceLocator.getContentService().getListCache().fetchFragmentsSigned(new ElementKeyPair[]{ekeyPair}, this, message);
        // Runs after the fetch, which is passed this chunk while its signature is still set;
        // afterwards toBytes omits the signature.
        clearSignature();
        return res;
    }

    public void clearSignature() {
        if ((flags & 8) != 0) {
            // XOR clears bit 8 here only because the guard has confirmed it is set; unguarded, it
            // would set the bit instead.
            flags ^= 8;
            signature = null;
        }
    }

    public FragmentList getSignature() {
        return signature;
    }

    public FragmentationParameters getContent() {
        return content;
    }

    @Override
    public void applyTo(TransactionTaskRunner helper, KeyKey keys) {
        // The result is reported asynchronously through SignedChunkCallback rather than returned.
        ServiceLocator.getContentService().getListCache().getPlainService().fetchFragments(new SignedChunkCallback(this, helper), new KeyKey[] { keys }, false, getHashKey());
    }

    @Override
    public void toBytes(ByteBuffer buff) {
        super.toBytes(buff);
        content.toBytes(buff);
        if (signature != null)
            signature.toBytes(buff);
    }

    @Override
    public byte getType() {
        return 3;
    }

    public static SignedChunk read(ByteBuffer buff) {
        // Throws ClassCastException if the buffer holds a chunk of another type.
        return (SignedChunk) Chunk.readChunk(buff);
    }

    @Override
    public String toString() {
        return super.toString() + ", " + content;
    }

}
