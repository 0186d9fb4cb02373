/*
 * A transaction that cannot complete: dispatch throws TransactionSilentAbortException on every
 * call, and perform holds only an assertion that fails. Its serialised form adds no blocks of its
 * own to what the parent writes, and getType gives it the type number 148.
 */
package app.transactions;

import app.rpc.command.LinkCallback;
import app.rpc.command.ServerCommandApi;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;

import java.nio.ByteBuffer;

public class AbortTransaction extends AbstractTransaction {

    @Override
    protected void perform(TransactionElements transactionElements) {

        // With assertions enabled any call to perform ends in an AssertionError; with them off,
        // perform changes nothing.
        assert false;
    }

    @Override
    protected void dispatch(ServerCommandApi server, LinkCallback callback) throws TransactionSilentAbortException {

        throw new TransactionSilentAbortException();
    }

    @Override
    public short getType() {
        return 148;
    }

    // ---------- serialisation code: ----------

    @Override
    public int getSizeHint(ByteBuffer in) {
        int result = super.getSizeHint(in);
        // A count byte above 127 reads as negative, which the loop treats as no blocks.
        byte blocks = in.get();
        while(blocks-- > 0) {
            int serializerId = BufferCodec.readSerialized(in);
            int code = in.getInt();
            int dpos = in.position();
            addBlock(in, serializerId, code, result);
            readBlock(in, dpos, serializerId, code);
        }
        return 1 + result;
    }

    @Override
    public int getBodySize(ByteBuffer out) {
        int result = super.getBodySize(out);
        byte patches = 0;
        // No block is written, so patches stays zero when it reaches writeBlocks.
        int patch = reserveByte(out);
        writeBlocks(out, patches, patch, result);
        return 1 + result;
    }
}
