/*
 * Abstract base for operations that work outside a transaction: isTransactional returns false. The
 * constructors pass elements, or a host key with dependency keys, straight to AbstractTransaction.
 * getSizeHint reads a byte-counted list of length-prefixed fields. getBodySize reads a single
 * body. Both return the base figure plus one.
 */
package app.ops;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public abstract class ReadOnlyOp extends AbstractTransaction {
    public ReadOnlyOp(MetaElement... set) {
            super(set);
    }
    
    public ReadOnlyOp(ElementKey host, ElementKey[] deps) {
        super(host, deps);
    }
    
    /**
     * Subclasses inherit false unless they override it.
     */
    protected boolean isTransactional() {
        return false;
    }

    public ReadOnlyOp() {
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int expect = super.getSizeHint(buffer);
        // A count above 127 reads as negative and skips the loop.
        byte c = buffer.get();
        for (int i = 0; i < c; i++) {
            int size = BufferCodec.readSerialized(buffer);
            int n = buffer.getInt();
            int offset = buffer.position();
            readField(buffer, size, n, expect);
            finishField(buffer, offset, size, n);
        }
        return expect + 1;
    }    
    
    @Override
    public int getBodySize(ByteBuffer buffer) {
        int sizeHint = super.getBodySize(buffer);
        int totalLen = readBodyLength(buffer);
        readField(buffer, (byte)0, totalLen, sizeHint);
        return sizeHint + 1;
    }
}
