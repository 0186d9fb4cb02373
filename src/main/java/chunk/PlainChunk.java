/*
 * A plain chunk is a sized chunk of type 2 with no extra fields. Its applyTo sends a file request
 * to the content server, and the outcome reaches the task runner later through a
 * PlainChunkCallback.
 */
package chunk;

import app.content.FileNode;
import app.job.ElementKeyPair;
import fragments.FragmentList;
import services.ServiceLocator;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.meta.transactions.helper.TransactionTaskRunner;

import java.nio.ByteBuffer;

public class PlainChunk extends SizedChunk {
    public PlainChunk(HashKey hashKey, long size) {
        super(hashKey, size);
    }

    public PlainChunk(ByteBuffer buff) {
        super(buff);
    }

    public PlainChunk(FileNode content, boolean contentBased) {
        super(content, contentBased);
    }

    @Override
    public FragmentList process(ElementKeyPair ekeyPair, AbstractSignedMessage message) {
        return null;
    }

    @Override
    public void toBytes(ByteBuffer buff) {
        super.toBytes(buff);
    }

    @Override
    public byte getType() {
        return 2;
    }

    public static PlainChunk read(ByteBuffer buff) {
        // Throws ClassCastException if the buffer holds a chunk of another type.
        return (PlainChunk) Chunk.readChunk(buff);
    }

    @Override
    public void applyTo(TransactionTaskRunner helper, KeyKey keys) {
        // The result is not added here; it arrives through the callback's setLocked or error
        // methods.
        ServiceLocator.getContentService().getContentServer().sendFileRequest(new PlainChunkCallback(this, helper), this, keys);
    }

}
