/*
 * Message type 29 carrying an optional KeyOffsetList, which dispatch passes to a
 * FileRemovedListener's onFileRemoved. The body is a presence byte followed, when it is 1, by the
 * list's own encoding.
 */
package messages4;

import app.upload.KeyOffsetList;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.domain.content.remote.contentserver.FileRemovedListener;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class QuotaAdjustmentMessage2 extends ProtocolMessage {

	private KeyOffsetList quotaAdjustments;
	
	public QuotaAdjustmentMessage2(KeyOffsetList someQuotaAdjustments){
		super();
		quotaAdjustments = someQuotaAdjustments;
	}
	
	@Override
	public void dispatch(Object listener) {
		((FileRemovedListener)listener).onFileRemoved(quotaAdjustments);
	}

	@Override
	public byte getType() {
		return 29;
	}
	
	/** Creates from buffer */
	public QuotaAdjustmentMessage2(ByteBuffer _buf) {
		super(_buf);
		assert _buf != null;
		if (_buf.get() == 0) {
            this.quotaAdjustments = null;
        } else {
        	// Decoding goes through the shared serialization manager and a cast, while encoding
        	// calls the list's toBytes directly, so the two must agree on the bytes. Any other
        	// decoded type fails the cast with ClassCastException.
        	this.quotaAdjustments = (KeyOffsetList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(_buf);
        }
	}

	/** writeto to buffer */
	@Override
	public void toBytes(ByteBuffer _buf) {
		super.toBytes(_buf);
		assert _buf != null;
		if(quotaAdjustments == null)
		{
			_buf.put((byte)0);			
		}
		else
		{
			_buf.put((byte)1);
			quotaAdjustments.toBytes(_buf);
		}	
	}

    @Override
    public String toString() {
	String res = super.toString();
	res += "\t\tquotaadjustments0: " + quotaAdjustments + "\n";
	return res;
    }

}
