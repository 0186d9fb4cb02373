/*
 * Reschedules the backup of a single Machine: perform passes the filter, calendar and interval
 * given to the constructor to the machine's fields. The serialised form adds no blocks, so an
 * instance built with the no-arg constructor and filled by getSizeHint holds null for all three
 * values.
 */
package app.transactions;

import app.element.Machine;
import app.transaction3.TransactionElements;
import transaction3.AbstractTransaction;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.elements.structure.fields.EBackupInterval;
import com.lanladex.domain.meta.elements.structure.fields.PathRuleFilter;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionSilentAbortException;

import java.nio.ByteBuffer;
import java.util.Calendar;

public class SetBackupIntervalTransaction extends AbstractTransaction {

    private Calendar calendar;
    private PathRuleFilter filter;
    private EBackupInterval interval;

    public SetBackupIntervalTransaction(Machine machine, PathRuleFilter filter, Calendar calendar, EBackupInterval interval) {

        super(machine);
        this.filter = filter;
        this.calendar = calendar;
        this.interval = interval;
    }

    @Override
    protected void perform(TransactionElements transactionElements) throws TransactionSilentAbortException {

        // The machine is the only own element, as passed to super in the constructor.
        final Machine machine = (Machine) transactionElements.getOwnElements()[0];
        machine.getFields().reschedule(filter, calendar, interval);
    }

    // ---------- rpc implementation code: ----------

    @Override
    public short getType() {
        return 215;
    }

    public SetBackupIntervalTransaction() {
        // required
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
