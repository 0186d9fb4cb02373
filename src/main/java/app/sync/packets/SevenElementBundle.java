package app.sync.packets;

import com.lanladex.common.domain.ElementKey;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Seven element keys sent together; a slot may be empty. Each slot is a presence byte (zero
 * means empty) followed by the key when present, the coding the neighbouring messages use for
 * optional fields.
 */
public class SevenElementBundle {

	public static final int SIZE = 7;

	private final ElementKey[] elements;

	public SevenElementBundle(ElementKey... elements) {
		if (elements.length > SIZE) {
			throw new IllegalArgumentException("At most " + SIZE + " elements: " + elements.length);
		}
		this.elements = Arrays.copyOf(elements, SIZE);
	}

	public ElementKey getElement(int index) {
		return elements[index];
	}

	public static SevenElementBundle parse(ByteBuffer buffer) {
		ElementKey[] elements = new ElementKey[SIZE];
		for (int i = 0; i < SIZE; i++) {
			if (buffer.get() != 0) {
				elements[i] = ElementKey.createFromData(buffer);
			}
		}
		return new SevenElementBundle(elements);
	}

	public void toBytes(ByteBuffer buffer) {
		for (ElementKey element : elements) {
			if (element == null) {
				buffer.put((byte) 0);
			} else {
				buffer.put((byte) 1);
				element.toBytes(buffer);
			}
		}
	}

	@Override
	public String toString() {
		return Arrays.toString(elements);
	}
}
