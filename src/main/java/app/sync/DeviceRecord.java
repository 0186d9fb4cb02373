/*
 * Holds per-device state (a privacy header, a view payload, a flag byte, a revision number and an
 * array of machine ids) and encodes it as keyed blocks. getBodySize always writes flags and
 * revision, and writes header, payload and machines only when they are non-null. getSizeHint reads
 * the block count and fills whichever field matches each block's key, so fields absent from the
 * data keep their current values. Nested header and payload objects write themselves with toBytes
 * and are read back through the shared serialization manager. clone delegates to super.clone.
 */
package app.sync;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import app.view.PrivacySettings;
import app.view.ViewSettings;
import app.view.ViewState;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DeviceRecord extends SerialObject implements Cloneable {
    /**
     * Starts with a new PrivacySettings and ViewState and flags cleared. The no-argument
     * constructor, by contrast, leaves header and payload null.
     */
    public DeviceRecord(boolean b) {
        header = new PrivacySettings();
        payload = new ViewState();
        flags = 0;
    }

    /**
     * Returns the payload, creating it from the given settings if there is none yet.
     */
    public ViewState payloadFor(ViewSettings viewSettings) {
        // The payload is created only on the first call when none exists. Later calls return that
        // same instance even if they pass different settings.
        if (payload == null) {
            payload = new ViewState(viewSettings);
        }
        return payload;
    }

    public void setHeader(PrivacySettings header) {
        this.header = header;
    }

    public PrivacySettings getHeader() {
        return header;
    }

    @Override
    public DeviceRecord clone() {
        try {
            // The class implements Cloneable. The catch only converts the checked exception into
            // ApplicationRuntimeException.
            return (DeviceRecord) super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new ApplicationRuntimeException(cnse);
        }
    }

    @Override
    public short getType() {
        return 306;
    }

    /**
     * Leaves header, payload and machines null. Until they are set, getBodySize writes only the
     * flags and revision blocks.
     */
    public DeviceRecord() {
    }

    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int totalSize = super.getSizeHint(buffer);
        int size;
        byte count = buffer.get();
        for (int i = 0; i < count; i++) {
            size = BufferCodec.readSerialized(buffer);
            int key = buffer.getInt();
            int startpos = buffer.position();
            boolean addBlock = false;
            switch (key) {
            case -1005679023:
                revision = BufferCodec.readLong(buffer);
                break;
            case -2010563346:
                // The machine count is checked against the remaining bytes before the array is
                // allocated. A negative or oversized count throws BufferUnderflowException.
                int length = BufferCodec.readCompactInt(buffer);
                if (length < 0 || length > buffer.remaining()) {
                    throw new BufferUnderflowException();
                }
                machines = new MachineId[length];
                for (int j = 0; j < length; j++) {
                    machines[j] = MachineId.createFromData(buffer);
                }
                break;
            case 97513095:
                flags = BufferCodec.readByte(buffer);
                break;
            case -1204520391:
                // The nested object is decoded by the shared serialization manager and then cast.
                // An object of another type under this key would fail with ClassCastException.
                header = (PrivacySettings) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                break;
            case -1242999413:
                payload = (ViewState) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                break;
            default:
                addBlock = true;
            }
            if (addBlock) {
                addBlock(buffer, size, key, totalSize);
            }
            readBlock(buffer, startpos, size, key);
        }
        return totalSize + 1;
    }

    @Override
    public int getBodySize(ByteBuffer buffer) {
        int totalSize = super.getBodySize(buffer);
        byte count = 0;
        int countPos = reserveByte(buffer); //Reserve space for number of blocks
        int beforePos;
        if (machines != null) {
            count++;
            beforePos = reserveLengthField(buffer, -2010563346);
            //Write size as variable int
            BufferCodec.putVarInt(machines.length, buffer);
            //Write entries
            for (MachineId machine : machines) {
                machine.toBytes(buffer);
            }
            patchLength(buffer, beforePos);
        }
        //--ViewState
        if (payload != null) {
            count++;
            beforePos = reserveLengthField(buffer, -1242999413);
            payload.toBytes(buffer);
            patchLength(buffer, beforePos);
        }
        //--flags
        count++;
        // flags and revision have no null state and are always written, so count ends between 2
        // and 5.
        beforePos = reserveLengthField(buffer, 97513095);
        BufferCodec.putByte(flags, buffer);
        patchLength(buffer, beforePos);
        //--revision
        count++;
        beforePos = reserveLengthField(buffer, -1005679023);
        BufferCodec.putLong(revision, buffer);
        patchLength(buffer, beforePos);
        if (header != null) {
            count++;
            beforePos = reserveLengthField(buffer, -1204520391);
            header.toBytes(buffer);
            patchLength(buffer, beforePos);
        }
        // The write order here differs from the order of the read switch. That is harmless because
        // reading dispatches on each block's key, not on its position.
        writeBlocks(buffer, count, countPos, totalSize);
        return totalSize + 1;
    }

    private PrivacySettings header;
    private ViewState payload;
    private byte flags;
    private long revision;
    private MachineId[] machines;

}
