/*
 * Request message whose body is a boolean, an optional ElementKey, one int and two optional UTF-16
 * strings. Each optional value is preceded by a presence byte, and the reader and writer follow
 * the same field order. Instances here are made only from a buffer. As a HistoryListener it wraps
 * a received RootDescriptor in a SearchAnswer2 held in answer.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import metadata.RootDescriptor;
import search.api.HistoryListener;

import java.nio.ByteBuffer;

public class ElementKeyIntStringsMessage extends BaseRequest implements HistoryListener {

	private SearchAnswer2 answer;

	@Override
	public byte getType() {
		return 18;
	}

	/**
	 * @see HistoryListener#onHistory(RootDescriptor)
	 */
	public void onHistory(RootDescriptor result) {
		answer = new SearchAnswer2(result);
	}

	/**
	 * Every call throws NotPossibleException, so callers must not route this request by
	 * partitioning key.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public ElementKeyIntStringsMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		boolean1 = BufferCodec.readBoolean(buffer);
		// Zero means null and the value is skipped; the writer emits 1 or 0, so a null string
		// comes back as null, not as an empty string.
		if (buffer.get() == 0)
			elementKey = null;
		else
			elementKey = ElementKey.createFromData(buffer);
		int2 = BufferCodec.readIntValue(buffer);
		if (buffer.get() == 0)
			string1 = null;
		else
			string1 = BufferCodec.readUtf16String(buffer);
		if (buffer.get() == 0)
			string2 = null;
		else
			string2 = BufferCodec.readUtf16String(buffer);
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		BufferCodec.putBoolean(boolean1, buffer);
		if (elementKey == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}
		BufferCodec.putInt(int2, buffer);
		// Each string gets its own presence byte, so the two can be null independently; with both
		// null the body ends in two zero bytes.
		if (string1 == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(string1, buffer);
		}
		if (string2 == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(string2, buffer);
		}
	}

	@Override
	public String toString() {
		String result = super.toString();
		result = result + "\t\tboolean3: " + boolean1 + "\n";
		result = result + "\t\telementkey1: " + elementKey + "\n";
		result = result + "\t\tint5: " + int2 + "\n";
		result = result + "\t\tstring2: " + string1 + "\n";
		result = result + "\t\tstring4: " + string2 + "\n";
		return result;
	}

	private ElementKey elementKey;
	private boolean boolean1;
	private String string1;
	private String string2;
	private int int2;

}
