/*
 * Request message whose body is an optional ElementKey, one int and two optional UTF-16 strings,
 * each optional value preceded by a presence byte. Its layout is that of
 * ElementKeyIntStringsMessage without the leading boolean, so a body of one would be misread by
 * the other. As an ErrorListener it wraps a received RootDescriptor in a SearchAnswerNotifyMessage
 * held in answer.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import metadata.RootDescriptor;
import search.api.ErrorListener;

import java.nio.ByteBuffer;

public class ElementKeyIntTwoStringsMessage extends BaseRequest implements ErrorListener {

	private SearchAnswerNotifyMessage answer;

	@Override
	public byte getType() {
		return 20;
	}

	/**
	 * @see ErrorListener#onError(RootDescriptor)
	 */
	public void onError(RootDescriptor result) {
		answer = new SearchAnswerNotifyMessage(result);
	}

	/**
	 * Every call throws NotPossibleException; this request has no partitioning key.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public ElementKeyIntTwoStringsMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		// A null key costs a single zero byte, and the int is read right after it.
		if (buffer.get() == 0)
			elementKey = null;
		else
			elementKey = ElementKey.createFromData(buffer);
		int4 = BufferCodec.readIntValue(buffer);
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
		// The writer emits 1 before a present key, while the reader accepts any nonzero marker.
		if (elementKey == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}
		BufferCodec.putInt(int4, buffer);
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
		result = result + "\t\telementkey1: " + elementKey + "\n";
		result = result + "\t\tint4: " + int4 + "\n";
		result = result + "\t\tstring2: " + string1 + "\n";
		result = result + "\t\tstring3: " + string2 + "\n";
		return result;
	}

	private ElementKey elementKey;
	private int int4;
	private String string1;
	private String string2;

}
