/*
 * Holds a size clamped to at least 512, so new DefaultBuffer(100).getSize() is 512; finish does
 * nothing.
 */
package buffer;

public class DefaultBuffer implements Buffer2 {
	private int size;

	public DefaultBuffer(int size) {
		setSize(size);
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		// minimum size: 0.5kb
		this.size = Math.max(size, 512);

		assert this.size >= 512;
	}

	public void finish() {
	}
}
