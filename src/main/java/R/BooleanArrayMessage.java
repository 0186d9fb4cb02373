/*
 * Request message with type id 30 that carries an optional boolean array and an optional
 * ElementKey, and can be read from and written to a ByteBuffer. The buffer constructor and toBytes
 * handle the fields in the same order, each after the base class's part, so a message written by
 * one reads back whole with the other. A quota result delivered through onQuota is wrapped in a
 * TopScoreArchivesListAnswer and kept only in memory; toBytes and toString leave it out.
 */
package R;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import app.index.TreeRoot;
import search.api.QuotaListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BooleanArrayMessage extends BaseRequest implements QuotaListener {
	private ElementKey elementKey;

	private boolean[] flags;

	private TopScoreArchivesListAnswer payload;

	@Override
	public byte getType() {
		// MessageFactory.decodeMessage maps case 30 to this class, so the two numbers must change
		// together.
		return 30;
	}

	@Override
	public void onQuota(TreeRoot root) {
		payload = new TopScoreArchivesListAnswer(root);
	}

	@Override
	public PartitioningKey getResult() {
		// Always throws; this request offers no partitioning key.
		throw new NotPossibleException();
	}

	// **************************************

	public BooleanArrayMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// flags: boolean[]

		if (buffer.get() == 0) {
			flags = null;
		}
		else {
			int n = BufferCodec.readCompactInt(buffer);
			// Because a larger count throws, n is at most the bytes left, and the array allocated
			// for a corrupt count stays bounded by the buffer size.
			if (n < 0 || n > buffer.remaining()) {
				throw new BufferUnderflowException();
			}
			flags = new boolean[n];
			for (int i = 0; i < n; ++i) {
				boolean flag;
				flag = BufferCodec.readBoolean(buffer);
				flags[i] = flag;
			}
		}

		// elementKey: ElementKey

		if (buffer.get() == 0) {
			elementKey = null;
		}
		else {
			elementKey = ElementKey.createFromData(buffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// flags: boolean[]

		if (flags == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			BufferCodec.putVarInt(flags.length, buffer);
			for (boolean flag : flags) {
				BufferCodec.putBoolean(flag, buffer);
			}
		}

		// elementKey: ElementKey

		if (elementKey == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}
	}

	// **************************************

	@Override
	public String toString() {
		String result = super.toString();
		if (flags != null) {
			result += "\t\tboolean[" + flags.length + "]:\n";
			for (boolean flag : flags) {
				result += "\t\t\tvar2: " + flag + "\n";
			}
		}
		result += "\t\telementkey1: " + elementKey + "\n";
		return result;
	}
}
