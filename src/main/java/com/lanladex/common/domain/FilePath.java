/*
 * Holds a path as a list of FileName elements and converts it to and from text and a tagged binary
 * block. An empty list is the root. Mutators change the list in place, and clone copies the list
 * but shares the FileName objects. getBodySize writes the elements as one tagged block, and
 * getSizeHint reads such blocks back into the list.
 */
package com.lanladex.common.domain;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public class FilePath extends SerialObject implements Cloneable {
	
	private ArrayList/*<FileName>*/ elements;

	public FilePath(String name) throws InvalidFileNameException {
		int semicolonIndex = name.indexOf(':');
		// drop everything up to and including the separator after ':'
		if (semicolonIndex != -1) {
			// For example, in "C:\a\b" the colon is at index 1, so substring(3) leaves "a\b". For
			// "x:" the length 2 is below 3, so the result is empty and the path is the root.
			name = name.length() < semicolonIndex + 2 ? "" : name.substring(semicolonIndex + 2);
		}
		// Splits on both slash kinds. Repeated separators yield no empty names, so "/a//b/" gives
		// two elements.
		StringTokenizer tok = new StringTokenizer(name, "/\\");
		elements = new ArrayList(tok.countTokens());
		while (tok.hasMoreTokens()) {
			elements.add(new FileName(tok.nextToken()));
		}
	}

	/**
	 * @param fileName FileName may not be <code>null</code>.
	 */
	public FilePath(FileName fileName) {
		elements = new ArrayList();
		assert fileName != null;
		elements.add(fileName);
	}
	
	/**
	 * Keeps the given list itself, so later changes to that list show up in the path. The loop
	 * only asserts that no element is null.
	 */
	public FilePath(ArrayList list) {
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			FileName inspect = (FileName) iterator.next();
			assert inspect != null;
		}
		elements = list;
	}

	/**
	 * @param name Name may not be <code>null</code>.
	 */
	public void appendName(FileName name) {
		assert name != null;
		elements.add(name);
	}
	
	/**
	 * Modifies this path in place, so call clone() first to keep the original.
	 *
	 * @param name adds the name to this path. Name may not be <code>null</code>.
	 * @return this
	 */
	public FilePath withAppendedName(FileName name) {
		assert name != null;
		elements.add(name);
		return this;
	}
	
	/**
	 * To be used only for peeking!
	 *
	 * @return the first <code>{@link FileName}</code> of the given {@link FilePath}.
	 */
	public FileName getFirstName() {
		// On a root path the list is empty, so get(0) throws IndexOutOfBoundsException.
		return (FileName) elements.get(0);
	}

	public int size() {
		return elements.size();
	}

	public FileName removeFirst() {
		return (FileName) elements.remove(0);
	}

	public FileName removeLast() {
		// On an empty path the index is -1 and ArrayList throws.
		return (FileName) elements.remove(elements.size() - 1);
	}
	
	public void replaceLast(FileName another) {
		elements.set(elements.size() - 1, another);
	}
	
	public void replaceFirst(FileName another) {
		elements.set(0, another);
	}

	public FileName getLastName() {
		// A root path has no last element, so NodeName.ROOT is returned instead.
		if (isRoot()) {
			return NodeName.ROOT;
		}
		return (FileName) elements.get(elements.size() - 1);
	}

	public FileName getNameAt(int i) {
		return (FileName) elements.get(i);
	}

	public boolean isRoot() {
		if (elements.size() == 0) {
			return true;
		}
		return false;
	}

	public boolean equals(Object o) {
		if (o instanceof FilePath) {
			FilePath p = (FilePath) o;
			if (size() != p.size()) {
				return false;
			}
			// The sizes already match, so this compares position by position, starting from the
			// end.
			for (int i = elements.size() - 1; i >= 0; i--) {
				if (!elements.get(i).equals(p.elements.get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public int hashCode() {
		// Hashes only the last name. Equal paths share that name, so this stays consistent with
		// equals.
		return elements.size() == 0 ? 0 : ((FileName)elements.get(elements.size() - 1)).hashCode();
	}

	public String toString() {
		String p = "";
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			FileName name = (FileName) iter.next();
			// Each name gets a leading "/". The root path therefore prints as an empty string, and
			// "a", "b" prints as "/a/b".
			p += "/" + name.getName();
		}
		return p;
	}

	public FilePath clone() {
		try {
			FilePath np = (FilePath) super.clone();
			np.elements = (ArrayList) elements.clone();
			return np;
		} catch (CloneNotSupportedException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	public static FilePath read(ByteBuffer buff) {
		return (FilePath)readObject(buff);
	}

	public static final short TYPE2 = 2702;
	public short getType() {return TYPE2;}
	
	public FilePath() {
		super();
	}

	public static final int elements_tag = 1055868832;
	/**
	 * Reads a count byte and then that many blocks, each made of a length, an int tag and a body.
	 * The elements block replaces the list with a compact-int count followed by that many
	 * FileNames. Other tags go to addBlock. readBlock runs after each block.
	 */
	public int getSizeHint(ByteBuffer buff) {
		int startPos = super.getSizeHint(buff);
		byte count = buff.get();
		for (int i = 0; i < count; i++) {
			int length = BufferCodec.readSerialized(buff);
			int tag = buff.getInt();
			int bstart = buff.position();
			switch (tag) {
			case elements_tag:
				int elementCounter1_elements = BufferCodec.readCompactInt(buff);
				elements = new ArrayList();
				for (int j = 0; j < elementCounter1_elements; j++) {
					elements.add(FileName.read(buff));
				}
				break;
			default:
				addBlock(buff, length, tag, startPos);
			}
			readBlock(buff, bstart, length, tag);
		}
		return startPos + 1;
	}

	public int getBodySize(ByteBuffer buff) {
		int lengthPosition = super.getBodySize(buff);
		
		byte blockNumber = 0;
		// Reserves a byte for the block count, which writeBlocks fills in later. The elements
		// block is written only when the list is non-null: a length field, a varint count, each
		// FileName, and then patchLength fills the reserved length.
		int blockNumberPos = reserveByte(buff);
			if (elements != null) {
				blockNumber++;
				int elementCounterPos_elements = reserveLengthField(buff, elements_tag);
				int elementCounter_elements = elements.size();
				BufferCodec.putVarInt(elementCounter_elements, buff);
				for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
					FileName element = (FileName) iterator.next();
					element.toBytes(buff);
					elementCounter_elements--;
				}
				assert elementCounter_elements == 0;
				patchLength(buff, elementCounterPos_elements);
			}
		writeBlocks(buff, blockNumber, blockNumberPos, lengthPosition);
		return lengthPosition + 1;
	}

}
