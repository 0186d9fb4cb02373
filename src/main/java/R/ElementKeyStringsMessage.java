/*
 * Request message whose body is an optional ElementKey followed by an optional array of UTF-16
 * strings, each behind its own presence byte. As an AclChangeListener it wraps the received
 * NamedEntries in a SearchUsersByEmailsAnswerMessage. That message's dispatch later delivers the
 * same NamedEntries to another AclChangeListener.
 */
package R;

import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.tools.BufferCodec;
import app.wire.NamedEntries;
import search.api.AclChangeListener;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ElementKeyStringsMessage extends BaseRequest implements AclChangeListener {

	private SearchUsersByEmailsAnswerMessage answer;

	@Override
	public byte getType() {
		return 34;
	}

	/**
	 * @param result
	 *            The search result
	 * @see AclChangeListener#onAclChange(NamedEntries)
	 */
	public void onAclChange(NamedEntries result) {
		answer = new SearchUsersByEmailsAnswerMessage(result);
	}

	/**
	 * Every call throws NotPossibleException; no partitioning key exists for this request.
	 */
	@Override
	public PartitioningKey getPartitioningKey() {
		throw new NotPossibleException();
	}

	public ElementKeyStringsMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;
		if (buffer.get() == 0)
			elementKey = null;
		else
			elementKey = ElementKey.createFromData(buffer);
		if(buffer.get() != 0) {
			int length = BufferCodec.readCompactInt(buffer);
			// A negative count, or one larger than the bytes left, throws BufferUnderflowException
			// before allocation; a count of 50 with 12 bytes remaining is rejected.
			if (length < 0 || length > buffer.remaining())
				throw new BufferUnderflowException();
			strings = new String[length];
			for (int i = 0; i < length; i++) {
				// Entries carry no presence byte of their own, only the array as a whole does.
				strings[i] = BufferCodec.readUtf16String(buffer);
			}
		} else
			strings = null;
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;
		if (elementKey == null)
			buffer.put((byte) 0);
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}
		if(strings != null) {
			buffer.put((byte) 1);
			// The count is written with putVarInt and read with readCompactInt, so the two
			// encodings must stay in step.
			BufferCodec.putVarInt(strings.length, buffer);
			for (String entry : strings) {
				BufferCodec.writeUtf16String(entry, buffer);
			}
		}
		else
			buffer.put((byte) 0);
	}

	@Override
	public String toString() {
		String result = super.toString();
		result = result + "\t\telementkey1: " + elementKey + "\n";
		if(strings != null) {
			result = result + "\t\tString[" + strings.length + "]:\n";
			for (String entry : strings)
				result = result + "\t\t\tvar2: " + entry + "\n";
		}
		return result;
	}

	private ElementKey elementKey;
	private String[] strings;

}
