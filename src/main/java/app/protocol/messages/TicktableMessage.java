/*
 * Message type 10 holding an optional PeerStateRecord, written after the base fields as a marker
 * byte and the record's own bytes, and read back with PeerStateRecord.fromBuffer. As a
 * PingListener, onFinished stores a new SimpleMessage in ticktableSource. getResult always throws
 * NotPossibleException.
 */
package app.protocol.messages;

import app.tick.PeerStateRecord;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import java.nio.ByteBuffer;
import messages2.PingListener;

public class TicktableMessage extends BaseMessage implements PingListener  {
	
    private PeerStateRecord ticktable;
    private SimpleMessage ticktableSource;
    
    
	/**
	 * Instances are built only by decoding; a zero marker leaves ticktable null, which toBytes
	 * writes back as 0.
	 */
	public TicktableMessage(ByteBuffer buffer) {
		super(buffer);
        assert buffer != null;
        
        if (buffer.get() == (byte) 0) {
            this.ticktable = null;
        }
        else {
            this.ticktable =  PeerStateRecord.fromBuffer(buffer);
        }
	}
	

	@Override
	public byte getType() {
		return 10;
	}

	@Override
	public void onFinished() {
        ticktableSource = new SimpleMessage();
	}

	@Override
	public PartitioningKey getResult() {
		throw new NotPossibleException();
	}
	


	@Override
	public void toBytes(ByteBuffer buffer) {
        super.toBytes(buffer);
        assert buffer != null;
        
        if (this.ticktable == null) {
            buffer.put((byte)0);
        }
        else {
            buffer.put((byte)1);
            this.ticktable.toBytes(buffer);
        }
	}
	
    public String toString() {
        return super.toString() + "\t\tticktable1: " + this.ticktable + "\n";
    }
	

}
