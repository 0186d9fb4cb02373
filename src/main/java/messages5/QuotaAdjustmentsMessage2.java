/*
 * Carries one KeyOffsetList under type code 47, and dispatch hands it to a
 * QuotaAdjustmentsHandler. The list is written with its own toBytes, but it is read back through
 * the shared ObjectSerializer serialization manager.
 */
package messages5;

import app.upload.KeyOffsetList;
import handlers.QuotaAdjustmentsHandler;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class QuotaAdjustmentsMessage2 extends ProtocolMessage {
	public QuotaAdjustmentsMessage2(KeyOffsetList quotaAdjustments) {
		this.quotaAdjustments = quotaAdjustments;
	}

	private KeyOffsetList quotaAdjustments;

	@Override
	public void dispatch(Object target) {
		((QuotaAdjustmentsHandler) target).setQuotaAdjustments(this.quotaAdjustments);
	}

	@Override
	public byte getType() {
		return  47;
	}

	public QuotaAdjustmentsMessage2(ByteBuffer b) {
		super(b);
		assert b != null;
		// A zero byte means null. Otherwise the manager reads an object, and the cast throws
		// ClassCastException if that object is not a KeyOffsetList.
		if (b.get() == 0)
			this.quotaAdjustments = null;
		else
			this.quotaAdjustments = (KeyOffsetList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(b);
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;
		// Only 0 or 1 is written as the presence byte, and the list's bytes follow only when it is
		// 1.
		if (this.quotaAdjustments == null)
			b.put((byte) 0);
		else {
			b.put((byte) 1);
			this.quotaAdjustments.toBytes(b);
		}
	}

	@Override
	public String toString() {
		String s = super.toString();
		s = String.valueOf(s) + "\t\tquotaadjustments0: " + this.quotaAdjustments + "\n";
		return s;
	}
}
