/*
 * Carries per-view display flags and a lastModified long, optionally seeded from a ViewSettings,
 * and writes and reads them as keyed sections of a ByteBuffer through the SerialObject framing.
 * The constructor copies seven shared flags from the settings object. getBodySize writes thirteen
 * fields as sections and getSizeHint reads them back by key, using the same key numbers as
 * ViewSettings for the fields both classes hold.
 */
package app.view;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ViewState extends SerialObject {

	private boolean enabled = true;
	private byte mode;
	private boolean closable;
	private boolean focusable;
	private boolean docked;
	private boolean transparent;
	private boolean locked;
	private boolean shown = true;
	private boolean grouped = true;
	private boolean collapsed = false;
	private boolean selected;
	private boolean expanded = true;
	private long lastModified;
	private boolean hiddenFilesAllowed;

	/**
	 * A null ViewSettings leaves every field at its initializer, e.g. enabled true and mode 0;
	 * otherwise enabled, mode, docked, focusable, closable, transparent and locked are copied and
	 * the rest keep their defaults.
	 */
	public ViewState(ViewSettings vs) {
		if (vs != null) {
			enabled = vs.enabled;
			mode = vs.mode;
			docked = vs.docked;
			focusable = vs.focusable;
			closable = vs.closable;
			transparent = vs.transparent;
			locked = vs.locked;
		}
	}

	/**
	 * Whether hidden files are taken in (by the file dialogs and the folder backup); off unless set.
	 */
	public boolean isHiddenFilesAllowed() {
		return hiddenFilesAllowed;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isClosable() {
		return closable;
	}

	public boolean isFocusable() {
		return focusable;
	}

	@Override
	public short getType() {
		// Type number 2510, distinct from the 2501 of ViewSettings and the 2511 of ElementFilter.
		return 2510;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int baseSize = super.getSizeHint(buffer);
		// Same section loop as ViewSettings: a count byte, then per section a code and key, with
		// unknown keys passed to addBlock and readBlock called after every section.
		byte sectionCount = buffer.get();
		for (int i = 0; i < sectionCount; i++) {
			int code = BufferCodec.readSerialized(buffer);
			final int key = buffer.getInt();
			int position = buffer.position();
			switch (key) {
			case -1359850916: {
				mode = BufferCodec.readByte(buffer);
				break;
			}
			case 645485480:
				shown = BufferCodec.readBoolean(buffer);
				break;
			case -1588299038:
				grouped = BufferCodec.readBoolean(buffer);
				break;
			case -1910856043:
				collapsed = BufferCodec.readBoolean(buffer);
				break;
			case 1993984925:
				selected = BufferCodec.readBoolean(buffer);
				break;
			case 1721036142:
				expanded = BufferCodec.readBoolean(buffer);
				break;
			case -1760938460:
				// lastModified is a long; readLong here pairs with putLong in getBodySize.
				lastModified = BufferCodec.readLong(buffer);
				break;
			case 1215203368:
				focusable = BufferCodec.readBoolean(buffer);
				break;
			case 1229945720:
				transparent = BufferCodec.readBoolean(buffer);
				break;
			case -504186944:
				closable = BufferCodec.readBoolean(buffer);
				break;
			case -1766690753:
				locked = BufferCodec.readBoolean(buffer);
				break;
			case 187138341:
				docked = BufferCodec.readBoolean(buffer);
				break;
			case 2104203115:
				enabled = BufferCodec.readBoolean(buffer);
				break;
			default: {
				addBlock(buffer, code, key, baseSize);
			}
			}
			readBlock(buffer, position, code, key);
		}
		return baseSize + 1;
	}

	@Override
	public int getBodySize(ByteBuffer buffer) {
		int baseSize = super.getBodySize(buffer);
		byte blocks = 0;
		// The count byte is reserved first and filled by writeBlocks; thirteen sections follow,
		// each counted by blocks++ so the reader's loop visits all of them.
		int baseOffset = reserveByte(buffer);
		blocks++;
		int sizeOffset = reserveLengthField(buffer, 187138341);
		BufferCodec.putBoolean(docked, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1215203368);
		BufferCodec.putBoolean(focusable, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -504186944);
		BufferCodec.putBoolean(closable, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1766690753);
		BufferCodec.putBoolean(locked, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1359850916);
		BufferCodec.putByte(mode, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 2104203115);
		BufferCodec.putBoolean(enabled, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1760938460);
		BufferCodec.putLong(lastModified, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1229945720);
		BufferCodec.putBoolean(transparent, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 645485480);
		BufferCodec.putBoolean(shown, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1993984925);
		BufferCodec.putBoolean(selected, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1721036142);
		BufferCodec.putBoolean(expanded, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1588299038);
		BufferCodec.putBoolean(grouped, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1910856043);
		BufferCodec.putBoolean(collapsed, buffer);
		patchLength(buffer, sizeOffset);
		// Must follow the last section so the stored count covers it.
		writeBlocks(buffer, blocks, baseOffset, baseSize);
		return baseSize + 1;
	}

	public ViewState() {
	}
}
