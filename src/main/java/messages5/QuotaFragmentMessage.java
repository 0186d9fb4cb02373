/*
 * Carries a KeyOffsetList and a FragmentList under type code 17, and dispatch passes both to
 * setQuotaFragment on a QuotaFragmentHandler. Each value is encoded as a presence byte followed by
 * its bytes when it is non-null.
 */
package messages5;

import app.upload.KeyOffsetList;
import handlers.QuotaFragmentHandler;
import fragments.FragmentList;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import message.ProtocolMessage;

import java.nio.ByteBuffer;

public class QuotaFragmentMessage extends ProtocolMessage {
	public QuotaFragmentMessage(KeyOffsetList quotaAdjustments, FragmentList fragment) {
		this.quotaAdjustments = quotaAdjustments;
		this.fragment = fragment;
	}

	private KeyOffsetList quotaAdjustments;

	private FragmentList fragment;

	@Override
	public void dispatch(Object target) {
		((QuotaFragmentHandler) target).setQuotaFragment(this.quotaAdjustments, this.fragment);
	}

	@Override
	public byte getType() {
		return  17;
	}

	public QuotaFragmentMessage(ByteBuffer b) {
		super(b);
		assert b != null;
		// The fragment list is read first and the quota list second, even though the constructor
		// and dispatch take the quota list first. This order must stay in step with toBytes.
		if (b.get() == 0)
			this.fragment = null;
		else
			this.fragment = FragmentList.readFrom(b);
		// A zero byte leaves quotaAdjustments null. Otherwise the serialization manager reads the
		// object, and the cast fails if it is not a KeyOffsetList.
		if (b.get() == 0)
			this.quotaAdjustments = null;
		else
			this.quotaAdjustments = (KeyOffsetList) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(b);
	}

	@Override
	public void toBytes(ByteBuffer b) {
		super.toBytes(b);
		assert b != null;
		// The write order, fragment and then quota, is what the ByteBuffer constructor expects.
		// Reordering either side would make each field read the other's bytes.
		if (this.fragment == null)
			b.put((byte) 0);
		else {
			b.put((byte) 1);
			this.fragment.toBytes(b);
		}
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
		s = String.valueOf(s) + "\t\tfragmentarray1: " + this.fragment + "\n";
		s = String.valueOf(s) + "\t\tquotaadjustments0: " + this.quotaAdjustments + "\n";
		return s;
	}
}
