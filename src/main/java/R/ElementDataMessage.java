/*
 * Request message with type id 8 made of a boolean, an optional ElementKey, an int and two
 * optional strings, serialized in that order after the base class's part. Each of the three
 * nullable fields is preceded by a presence byte that the constructor reads and toBytes writes,
 * while the boolean and the int are always present. A descriptor passed to onListing becomes a
 * SearchAnswerMessage2 that stays in memory and is not written out.
 */
package R;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.NotPossibleException;
import com.lanladex.common.data.PartitioningKey;
import com.lanladex.common.tools.BufferCodec;
import metadata.RootDescriptor;
import search.api.ListingListener;

import java.nio.ByteBuffer;

public class ElementDataMessage extends BaseRequest implements ListingListener {
	private ElementKey elementKey;

	private String description;

	private boolean enabled;

	private String label;

	private int count;

	private SearchAnswerMessage2 payload;

	@Override
	public byte getType() {
		// Matches case 8 in MessageFactory.decodeMessage.
		return 8;
	}

	@Override
	public void onListing(RootDescriptor descriptor) {
		payload = new SearchAnswerMessage2(descriptor);
	}

	@Override
	public PartitioningKey getResult() {
		// Always throws NotPossibleException instead of returning a key.
		throw new NotPossibleException();
	}

	// **************************************

	public ElementDataMessage(ByteBuffer buffer) {
		super(buffer);
		assert buffer != null;

		// enabled: boolean

		enabled = BufferCodec.readBoolean(buffer);

		// elementKey: ElementKey

		if (buffer.get() == 0) {
			elementKey = null;
		}
		else {
			elementKey = ElementKey.createFromData(buffer);
		}

		// count: int

		count = BufferCodec.readIntValue(buffer);

		// description: string

		if (buffer.get() == 0) {
			description = null;
		}
		else {
			description = BufferCodec.readUtf16String(buffer);
		}

		// label: string

		if (buffer.get() == 0) {
			label = null;
		}
		else {
			label = BufferCodec.readUtf16String(buffer);
		}
	}

	@Override
	public void toBytes(ByteBuffer buffer) {
		super.toBytes(buffer);
		assert buffer != null;

		// enabled: boolean

		BufferCodec.putBoolean(enabled, buffer);

		// elementKey: ElementKey

		if (elementKey == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			elementKey.toBytes(buffer);
		}

		// count: int

		BufferCodec.putInt(count, buffer);

		// description: string

		if (description == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(description, buffer);
		}

		// label: string

		if (label == null) {
			buffer.put((byte) 0);
		}
		else {
			buffer.put((byte) 1);
			BufferCodec.writeUtf16String(label, buffer);
		}
	}

	// **************************************

	@Override
	public String toString() {
		String result = super.toString();
		result += "\t\tboolean3: " + enabled + "\n";
		result += "\t\telementkey1: " + elementKey + "\n";
		result += "\t\tint5: " + count + "\n";
		result += "\t\tstring2: " + description + "\n";
		result += "\t\tstring4: " + label + "\n";
		return result;
	}
}
