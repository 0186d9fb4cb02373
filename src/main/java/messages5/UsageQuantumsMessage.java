/*
 * Carries an optional HashKey, an int and an optional array of FragmentLists, and delivers all
 * three to a FragmentListListener's onFragmentsAdded. After the inherited header the body holds
 * the key block, the int, and the array block (presence byte, count, elements), read and written
 * in that order. Array elements are written with toBytes but read with FragmentList.parse, so
 * those two must agree on the format.
 */
package messages5;

import com.lanladex.common.data.HashKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.content.remote.contentserver.FragmentListListener;
import fragments.FragmentList;
import message.ProtocolMessage;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class UsageQuantumsMessage extends ProtocolMessage
{
    private HashKey hashKey;
    private int intValue;
    private FragmentList[] usageQuantums;
    
    public UsageQuantumsMessage(final HashKey hashKey, final int intValue, final FragmentList[] usageQuantums) {
        this.hashKey = hashKey;
        this.intValue = intValue;
        this.usageQuantums = usageQuantums;
    }
    
    @Override
    public void dispatch(final Object arg) {
        ((FragmentListListener)arg).onFragmentsAdded(this.hashKey, this.intValue, this.usageQuantums);
    }
    
    @Override
    public byte getType() {
        return 61;
    }
    
    public UsageQuantumsMessage(final ByteBuffer byteBuffer) {
        super(byteBuffer);
        assert byteBuffer != null;
        if (byteBuffer.get() == 0) {
            this.hashKey = null;
        }
        else {
            this.hashKey = HashKey.createFromData(byteBuffer);
        }
        // The int has no presence byte and is always there, so it is read whether or not a hash
        // key was.
        this.intValue = BufferCodec.readIntValue(byteBuffer);
        if (byteBuffer.get() != 0) {
            final int compactInt = BufferCodec.readCompactInt(byteBuffer);
            // The count is checked against the remaining bytes before the array is allocated; a
            // negative or oversized count throws BufferUnderflowException.
            if (compactInt < 0 || compactInt > byteBuffer.remaining()) {
                throw new BufferUnderflowException();
            }
            this.usageQuantums = new FragmentList[compactInt];
            for (int i = 0; i < compactInt; ++i) {
                this.usageQuantums[i] = FragmentList.parse(byteBuffer);
            }
        }
        else {
            this.usageQuantums = null;
        }
    }
    
    @Override
    public void toBytes(final ByteBuffer byteBuffer) {
        super.toBytes(byteBuffer);
        assert byteBuffer != null;
        if (this.hashKey == null) {
            byteBuffer.put((byte)0);
        }
        else {
            byteBuffer.put((byte)1);
            this.hashKey.toBytes(byteBuffer);
        }
        BufferCodec.putInt(this.intValue, byteBuffer);
        // Example: a null key, value 7 and two lists encode as 0, the int 7, 1, count 2, then each
        // list's bytes. An empty array gives 1 and count 0 and decodes to a zero-length array;
        // every element must be non-null.
        if (this.usageQuantums != null) {
            byteBuffer.put((byte)1);
            BufferCodec.putVarInt(this.usageQuantums.length, byteBuffer);
            for (final FragmentList usageQuantum : this.usageQuantums) {
                usageQuantum.toBytes(byteBuffer);
            }
        }
        else {
            byteBuffer.put((byte)0);
        }
    }
    
    @Override
    public String toString() {
        String string = super.toString();
        String string2 = String.valueOf(string) + "\t\thashkey0: " + this.hashKey + "\n";
        String string3 = String.valueOf(string2) + "\t\tint1: " + this.intValue + "\n";
        // When the array is null, no UsageQuantum line appears; otherwise a line with the element
        // count is followed by one line per list.
        if (this.usageQuantums != null) {
            string3 = String.valueOf(string3) + "\t\tUsageQuantum[" + this.usageQuantums.length + "]:\n";
            final FragmentList[] usageQuantums = this.usageQuantums;
            final int length = usageQuantums.length;
            for (int i = 0; i < length; ++i) {
                final FragmentList usageQuantum = usageQuantums[i];
                string3 = String.valueOf(string3) + "\t\t\tvar2: " + usageQuantum + "\n";
            }
        }
        return string3;
    }
}
