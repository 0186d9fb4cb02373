/*
 * Message type 1 that carries one optional MachineId and dispatches it to a MachineIdListener. A
 * leading byte of 0 encodes a null id. Any other value is followed by the id's own encoding, which
 * toBytes writes and the buffer constructor reads back with MachineId.createFromData.
 */
package app.protocol.messages;

import com.lanladex.common.data.MachineId;
import message.ProtocolMessage;
import messages2.MachineIdListener;

import java.nio.ByteBuffer;

public class MachineIdMessage extends ProtocolMessage {
    private MachineId machineId;
    
    @Override
    public void dispatch(Object messageHandler) {
        ((MachineIdListener)messageHandler).onMachineId(machineId);
    }
    
    public MachineIdMessage(final MachineId machineId) {
        this.machineId = machineId;
    }
    
    public byte getType() {
        return 1;
    }
    
    public MachineIdMessage(final ByteBuffer buffer) {
        super(buffer);
        assert buffer != null;
        
        // Any non-zero marker counts as present on read, while toBytes writes exactly 1.
        if (buffer.get() == 0) {
            this.machineId = null;
        }
        else {
            this.machineId = MachineId.createFromData(buffer);
        }
    }
    
    public void toBytes(final ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        
        if(this.machineId == null) {
            buffer.put((byte)0);
        }
        else {
            buffer.put((byte)1);
            this.machineId.toBytes(buffer);
        }
    }
    
    public String toString() {
        return super.toString() +
        "\t\tmachineid0: " + this.machineId + "\n";
    }
}
