/*
 * Sets the scheduled time of a single Machine to the Calendar given at construction and reports
 * itself as retryable. Nothing is serialised beyond what the parent writes.
 */
package app.transactions;

import app.element.Machine;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.Calendar;

public class SetDateTransaction extends AbstractTransaction {

    private Calendar date;

    public SetDateTransaction(Machine machine, Calendar date) {

        super(machine);
        this.date = date;
    }

    @Override
    protected boolean isRetryable() {

        return true;
    }

    @Override
    protected void perform(TransactionElements transactionElements) {

        final Machine machine = (Machine) transactionElements.getOwnElements()[0];
        // Each run passes the same date field, so a retry sets the same time again.
        machine.getFields().setScheduledTime(date);
    }

    // ---------- rpc implementation code: ----------

    @Override
    public short getType() {
        return 216;
    }

    public SetDateTransaction() {
        // required
    }

    // ---------- serialisation code: ----------

    @Override
    public int getSizeHint(ByteBuffer in) {
        int result = super.getSizeHint(in);
        byte blocks = in.get();
        // A count byte above 127 reads as negative, which the loop treats as no blocks.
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
