/*
 * Supplies the upload's bytes by reading the owning upload's whole cache entry only when
 * computeData is called.
 */
package app.quickjob;

import com.lanladex.common.persistence.serialization.LazyBytes;

import java.io.IOException;

class ByteContentSerializer extends LazyBytes {
    final SmallUpload   owner;
    
    ByteContentSerializer(SmallUpload owner) {
        this.owner = owner;
    }
    
    @Override
    protected byte[] computeData() {
        try {
            return owner.cacheEntry.readFullData();
        } catch (IOException ioex) {
            // A failed read yields an empty array instead of an exception.
            return new byte[0];
        }
    }
}
