/*
 * Adds a long size written after the Chunk header; the size comes from the caller, from the
 * buffer, or from the FileNode's descriptor.
 */
package chunk;

import com.lanladex.common.data.HashKey;

import java.nio.ByteBuffer;

import app.content.FileNode;

public abstract class SizedChunk extends Chunk {
    private long size;

    public SizedChunk(HashKey key, long size) {
        // The implicit no-argument Chunk constructor leaves flags at 0, so the chunk is keyless
        // and setHashKey's assertion holds.
        this.size = size;
        setHashKey(key);
    }

    public SizedChunk(ByteBuffer buff) {
        super(buff);
        size = buff.getLong();
    }

    public SizedChunk(FileNode content, boolean contentBased) {
        super(content, contentBased);
        size = content.getDescriptor().getSize();
    }

    @Override
    public void toBytes(ByteBuffer buff) {
        super.toBytes(buff);
        buff.putLong(size);
    }

    @Override
    public long getSize() {
        return size;
    }
}
