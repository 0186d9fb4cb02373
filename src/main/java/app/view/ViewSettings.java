/*
 * Holds window sizes and positions, a set of display flags and a few strings with their initial
 * values, and writes and reads them as keyed sections of a ByteBuffer through the SerialObject
 * framing. getBodySize writes every int, byte and boolean field and each string field that is
 * non-null. getSizeHint reads sections back by key, so a field missing from the buffer keeps its
 * initializer value. The package-private fields enabled, mode, closable, focusable, docked,
 * transparent and locked are read directly by the ViewState constructor.
 */
package app.view;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.facade.ESort;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ViewSettings extends SerialObject {

	/**
	 * Initial size, kept until a width or height section is read; e.g. a buffer lacking the width
	 * section leaves width at 1024.
	 */
	private int width = 1024;
	private int height = 768;
	/**
	 * x and y start at -1 and, like every int here, are always written, so a -1 is stored and read
	 * back unchanged.
	 */
	private int x = -1;
	private int y = -1;

	private String url;

	private boolean maximized;

	/**
	 * A second size pair with its own position pair, starting at 420 by 280 and -1; each of the
	 * four is written as its own section.
	 */
	private int defaultWidth = 420;
	private int defaultHeight = 280;
	private int posX = -1;
	private int posY = -1;

	/**
	 * minWidth and minHeight start at the same 420 by 280 as the pair above; maxX and maxY start
	 * at -1.
	 */
	private int minWidth = 420;
	private int minHeight = 280;
	private int maxX = -1;
	private int maxY = -1;
	/**
	 * animated, visible, floating, decorated, enabled, active, scrollable, resizable, snapToGrid
	 * and movable start true; booleans without an initializer start false, and getBodySize writes
	 * every boolean on each call.
	 */
	private boolean animated = true;

	private boolean visible = true;
	private int level = 0;
	private boolean floating = true;
	private boolean decorated = true;
	boolean enabled = true;
	byte mode;
	private String label = "";
	private boolean active = true;

	private String title;
	boolean closable;
	boolean focusable;
	boolean docked;
	boolean transparent;
	private boolean modal;

	private String iconPath;

	private String tooltip;
	private boolean tabsVisible;
	private boolean scrollable = true;
	private boolean pinned;
	boolean locked;
	private boolean resizable = true;
	private int columns = 1;
	private boolean snapToGrid = true;
	private boolean movable = true;
	private int maxItems = 5;
	/**
	 * Stores the ordinal of an ESort constant, so reordering ESort's constants changes which sort
	 * a stored number selects.
	 */
	private int sortOrder = ESort.DEFAULT.ordinal();

	private boolean hidden = false;

	@Override
	public short getType() {
		// Type number 2501, distinct from the 2510 and 2511 returned by ViewState and
		// ElementFilter.
		return 2501;
	}

	@Override
	public int getSizeHint(ByteBuffer buffer) {
		int baseSize = super.getSizeHint(buffer);
		// Reads the section count byte, then per section a code and an int key; the switch assigns
		// the matching field, unknown keys go to addBlock, and readBlock runs after every section
		// with the position just after the key.
		byte sectionCount = buffer.get();
		for (int i = 0; i < sectionCount; i++) {
			int code = BufferCodec.readSerialized(buffer);
			final int key = buffer.getInt();
			int position = buffer.position();
			switch (key) {
			// Each case key must equal the key getBodySize uses for the same field; mode,
			// focusable, transparent, closable, locked, docked and enabled also use the same
			// numbers as in ViewState.
			case -1359850916: {
				mode = BufferCodec.readByte(buffer);
				break;
			}
			case -2019918199: {
				// Read with readUtf16String, the counterpart of writeUtf16String in getBodySize;
				// the writer omits null strings, so an absent section leaves title as it was, null
				// for a fresh instance.
				title = BufferCodec.readUtf16String(buffer);
				break;
			}
			case 1194633307: {
				tooltip = BufferCodec.readUtf16String(buffer);
				break;
			}
			case 214233785: {
				label = BufferCodec.readUtf16String(buffer);
				break;
			}
			case 116079: {
				url = BufferCodec.readUtf16String(buffer);
				break;
			}
			case 209056249: {
				iconPath = BufferCodec.readUtf16String(buffer);
				break;
			}
			case 120:
				// Ints are read with readIntValue and written with putInt; the two must stay
				// paired for every int field.
				x = BufferCodec.readIntValue(buffer);
				break;
			case 121:
				y = BufferCodec.readIntValue(buffer);
				break;
			case 1312704720:
				posX = BufferCodec.readIntValue(buffer);
				break;
			case 1312704721:
				posY = BufferCodec.readIntValue(buffer);
				break;
			case -226643337:
				maxX = BufferCodec.readIntValue(buffer);
				break;
			case -226643336:
				maxY = BufferCodec.readIntValue(buffer);
				break;
			case 113126854:
				width = BufferCodec.readIntValue(buffer);
				break;
			case -1221029593:
				height = BufferCodec.readIntValue(buffer);
				break;
			case -2017114488:
				minHeight = BufferCodec.readIntValue(buffer);
				break;
			case 1057278021:
				minWidth = BufferCodec.readIntValue(buffer);
				break;
			case 315736015:
				defaultHeight = BufferCodec.readIntValue(buffer);
				break;
			case 24152606:
				defaultWidth = BufferCodec.readIntValue(buffer);
				break;
			case 2055978879:
				level = BufferCodec.readIntValue(buffer);
				break;
			case -1682190328:
				maxItems = BufferCodec.readIntValue(buffer);
				break;
			case -2095811475:
				tabsVisible = BufferCodec.readBoolean(buffer);
				break;
			case -308191345:
				scrollable = BufferCodec.readBoolean(buffer);
				break;
			case -1454387183:
				pinned = BufferCodec.readBoolean(buffer);
				break;
			case -1766690753:
				locked = BufferCodec.readBoolean(buffer);
				break;
			case 434958610:
				floating = BufferCodec.readBoolean(buffer);
				break;
			case -549343226:
				resizable = BufferCodec.readBoolean(buffer);
				break;
			case -1582162162:
				columns = BufferCodec.readIntValue(buffer);
				break;
			case 2119301632:
				snapToGrid = BufferCodec.readBoolean(buffer);
				break;
			case 1621258661:
				movable = BufferCodec.readBoolean(buffer);
				break;
			case 1330153670:
				decorated = BufferCodec.readBoolean(buffer);
				break;
			case -436979841:
				sortOrder = BufferCodec.readIntValue(buffer);
				break;
			case -572712888:
				hidden = BufferCodec.readBoolean(buffer);
				break;
			case 1215203368:
				focusable = BufferCodec.readBoolean(buffer);
				break;
			case 1348193843:
				modal = BufferCodec.readBoolean(buffer);
				break;
			case 1229945720:
				transparent = BufferCodec.readBoolean(buffer);
				break;
			case -85393216:
				maximized = BufferCodec.readBoolean(buffer);
				break;
			case -1241494099:
				animated = BufferCodec.readBoolean(buffer);
				break;
			case -1863375256:
				visible = BufferCodec.readBoolean(buffer);
				break;
			case 2104203115:
				enabled = BufferCodec.readBoolean(buffer);
				break;
			case 2103561255:
				active = BufferCodec.readBoolean(buffer);
				break;
			case 187138341:
				docked = BufferCodec.readBoolean(buffer);
				break;
			case -504186944:
				closable = BufferCodec.readBoolean(buffer);
				break;
			// Keys with no case are not assigned to any field but passed to addBlock with the code
			// and the base size.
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
		// Reserves the section count byte before any section is written; writeBlocks stores blocks
		// there at the end.
		int baseOffset = reserveByte(buffer);
		// Each blocks++ pairs with one reserveLengthField and patchLength frame: a section written
		// without it would leave the count one short, and getSizeHint's loop would stop before the
		// last section.
		blocks++;
		// Section order does not matter to the reader, which dispatches by key, but each key here
		// must match its case in getSizeHint.
		int sizeOffset = reserveLengthField(buffer, -2095811475);
		BufferCodec.putBoolean(tabsVisible, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1863375256);
		BufferCodec.putBoolean(visible, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -85393216);
		BufferCodec.putBoolean(maximized, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1330153670);
		BufferCodec.putBoolean(decorated, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -436979841);
		BufferCodec.putInt(sortOrder, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 2055978879);
		BufferCodec.putInt(level, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -572712888);
		BufferCodec.putBoolean(hidden, buffer);
		patchLength(buffer, sizeOffset);
		// A null string skips both its section and its blocks++, so the count still matches the
		// sections written.
		if (title != null) {
			blocks++;
			sizeOffset = reserveLengthField(buffer, -2019918199);
			BufferCodec.writeUtf16String(title, buffer);
			patchLength(buffer, sizeOffset);
		}
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1348193843);
		BufferCodec.putBoolean(modal, buffer);
		patchLength(buffer, sizeOffset);
		if (tooltip != null) {
			blocks++;
			sizeOffset = reserveLengthField(buffer, 1194633307);
			BufferCodec.writeUtf16String(tooltip, buffer);
			patchLength(buffer, sizeOffset);
		}
		blocks++;
		sizeOffset = reserveLengthField(buffer, 315736015);
		BufferCodec.putInt(defaultHeight, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 24152606);
		BufferCodec.putInt(defaultWidth, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1312704720);
		BufferCodec.putInt(posX, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1312704721);
		BufferCodec.putInt(posY, buffer);
		patchLength(buffer, sizeOffset);
		if (iconPath != null) {
			blocks++;
			sizeOffset = reserveLengthField(buffer, 209056249);
			BufferCodec.writeUtf16String(iconPath, buffer);
			patchLength(buffer, sizeOffset);
		}
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1221029593);
		BufferCodec.putInt(height, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1682190328);
		BufferCodec.putInt(maxItems, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 187138341);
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
		sizeOffset = reserveLengthField(buffer, -1582162162);
		BufferCodec.putInt(columns, buffer);
		patchLength(buffer, sizeOffset);
		// label starts as an empty string rather than null, so unlike title, tooltip, iconPath and
		// url it is written even if never assigned.
		if (label != null) {
			blocks++;
			sizeOffset = reserveLengthField(buffer, 214233785);
			BufferCodec.writeUtf16String(label, buffer);
			patchLength(buffer, sizeOffset);
		}
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1359850916);
		// mode is a single byte, read back with readByte.
		BufferCodec.putByte(mode, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 2104203115);
		BufferCodec.putBoolean(enabled, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1454387183);
		BufferCodec.putBoolean(pinned, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -1241494099);
		BufferCodec.putBoolean(animated, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1229945720);
		BufferCodec.putBoolean(transparent, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -549343226);
		BufferCodec.putBoolean(resizable, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 434958610);
		BufferCodec.putBoolean(floating, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 2119301632);
		BufferCodec.putBoolean(snapToGrid, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 2103561255);
		BufferCodec.putBoolean(active, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1621258661);
		BufferCodec.putBoolean(movable, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -308191345);
		BufferCodec.putBoolean(scrollable, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -2017114488);
		BufferCodec.putInt(minHeight, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 1057278021);
		BufferCodec.putInt(minWidth, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -226643337);
		BufferCodec.putInt(maxX, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, -226643336);
		BufferCodec.putInt(maxY, buffer);
		patchLength(buffer, sizeOffset);
		if (url != null) {
			blocks++;
			sizeOffset = reserveLengthField(buffer, 116079);
			BufferCodec.writeUtf16String(url, buffer);
			patchLength(buffer, sizeOffset);
		}
		blocks++;
		sizeOffset = reserveLengthField(buffer, 113126854);
		BufferCodec.putInt(width, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 120);
		BufferCodec.putInt(x, buffer);
		patchLength(buffer, sizeOffset);
		blocks++;
		sizeOffset = reserveLengthField(buffer, 121);
		BufferCodec.putInt(y, buffer);
		patchLength(buffer, sizeOffset);
		// Must follow the last section so the stored count covers every section written above.
		writeBlocks(buffer, blocks, baseOffset, baseSize);
		return baseSize + 1;
	}
}
