package fragments;

import com.lanladex.common.data.NodeId;
import com.lanladex.common.tools.ValueCallback;
import com.lanladex.domain.content.filecontent.exception.InconsistentFragmentHashException;
import com.lanladex.domain.content.remote.upload.production.ProducedFragment;
import fragment.FragmentSlot;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * The fragments of one file, by fragment index: which are stored and where, and, during an
 * upload, which indexes a producer has taken. Any m stored fragments rebuild the file.
 * <p>
 * Wire layout: version byte 1, 2-byte entry count, then each {@link FragmentInfo}.
 */
public class FragmentList implements Cloneable {
	private TreeMap<Short, FragmentInfo> entries = new TreeMap<Short, FragmentInfo>();
	private int modCount;

	/**
	 * @param capacity the number of entries expected
	 */
	public FragmentList(int capacity) {
	}

	public static FragmentList read(ByteBuffer in) {
		byte version = in.get();
		if (version != 1)
			throw new IllegalArgumentException("Unknown fragment list version " + version);
		int count = in.getShort() & 0xffff;
		FragmentList list = new FragmentList(count);
		for (int i = 0; i < count; i++) {
			FragmentInfo info = FragmentInfo.read(in);
			list.entries.put(Short.valueOf(info.getIndex()), info);
		}
		return list;
	}

	public static FragmentList readFrom(ByteBuffer in) {
		return read(in);
	}

	public static FragmentList parse(ByteBuffer in) {
		return read(in);
	}

	public synchronized void toBytes(ByteBuffer out) {
		out.put((byte) 1);
		out.putShort((short) entries.size());
		for (FragmentInfo info : entries.values()) {
			info.toBytes(out);
		}
	}

	public synchronized FragmentList clone() {
		FragmentList copy = new FragmentList(entries.size());
		for (FragmentInfo info : entries.values()) {
			copy.entries.put(Short.valueOf(info.getIndex()), info.clone());
		}
		copy.modCount = modCount;
		return copy;
	}

	/** Adds or replaces the entry of the entry's index. */
	public synchronized void add(FragmentInfo info) {
		entries.put(Short.valueOf(info.getIndex()), info);
		modCount++;
	}

	public synchronized int getModCount() {
		return modCount;
	}

	/** The number of entries. */
	public synchronized int getSize() {
		return entries.size();
	}

	/** The number of stored fragments that can be fetched from somewhere. */
	public synchronized int getAvailableCount() {
		int count = 0;
		for (FragmentInfo info : entries.values()) {
			if (info.isLocated())
				count++;
		}
		return count;
	}

	/** The number of fragments this list knows of, stored or on their way. */
	public synchronized int getTotalCount() {
		int count = 0;
		for (FragmentInfo info : entries.values()) {
			if (info.isStored() || info.isTaken())
				count++;
		}
		return count;
	}

	public synchronized int getStoredCount() {
		int count = 0;
		for (FragmentInfo info : entries.values()) {
			if (info.isStored())
				count++;
		}
		return count;
	}

	public synchronized int getServerCount() {
		int count = 0;
		for (FragmentInfo info : entries.values()) {
			if (info.isStored() && info.isServer())
				count++;
		}
		return count;
	}

	public synchronized int getNodeCount() {
		int count = 0;
		for (FragmentInfo info : entries.values()) {
			if (info.isStored() && info.isNode())
				count++;
		}
		return count;
	}

	/**
	 * True when fragments kept by peer nodes may be had within the given time: the list holds some
	 * and the caller waits at all.
	 */
	public boolean isAvailableWithin(int timeout) {
		return timeout > 0 && getNodeCount() > 0;
	}

	public synchronized FragmentSlot getSlot(short index) {
		return entries.get(Short.valueOf(index));
	}

	/**
	 * Takes the slot of a produced fragment, creating it if needed.
	 * 
	 * @throws InconsistentFragmentHashException if the slot holds another hash for that index
	 */
	public synchronized FragmentSlot getSlot(ProducedFragment fragment) throws InconsistentFragmentHashException {
		FragmentInfo info = entries.get(Short.valueOf(fragment.getIndex()));
		if (info == null) {
			info = new FragmentInfo(fragment.getIndex(), fragment.getHash());
			entries.put(Short.valueOf(fragment.getIndex()), info);
		} else if (info.getHash() != null && !info.getHash().equals(fragment.getHash())) {
			throw new InconsistentFragmentHashException(info, fragment);
		}
		if (!info.isStored())
			info.take(fragment.getHash());
		modCount++;
		return info;
	}

	/**
	 * Marks the fragment as stored at the address its certificate names.
	 * 
	 * @param count whether the change counts as a modification of the list
	 */
	public synchronized FragmentSlot completeFragment(ProducedFragment fragment, boolean count) {
		Short key = Short.valueOf(fragment.getIndex());
		FragmentInfo info = entries.get(key);
		if (info == null) {
			info = new FragmentInfo(fragment.getIndex(), fragment.getHash());
			entries.put(key, info);
		}
		info.complete(fragment.getHash(), fragment.getLocation());
		if (count)
			modCount++;
		return info;
	}

	/**
	 * Frees the index of a fragment that the target did not store, so that it can be produced
	 * again.
	 */
	public synchronized void releaseFragment(ProducedFragment fragment, NodeId target, boolean count) {
		FragmentInfo info = entries.get(Short.valueOf(fragment.getIndex()));
		if (info != null && !info.isStored()) {
			info.release();
			if (count)
				modCount++;
		}
	}

	public synchronized List<FragmentInfo> getSlots() {
		return new ArrayList<FragmentInfo>(entries.values());
	}

	/** The entries that hold a stored fragment. */
	public synchronized List<FragmentInfo> getFragments() {
		List<FragmentInfo> result = new ArrayList<FragmentInfo>();
		for (FragmentInfo info : entries.values()) {
			if (info.isStored())
				result.add(info);
		}
		return result;
	}

	public void visitSlots(ValueCallback visitor) {
		for (FragmentInfo info : getSlots()) {
			visitor.accept(info);
		}
	}

	public void forEachFragment(ValueCallback visitor) {
		for (FragmentInfo info : getFragments()) {
			visitor.accept(info);
		}
	}

	public synchronized boolean equals(Object o) {
		return o instanceof FragmentList && entries.equals(((FragmentList) o).entries);
	}

	public int hashCode() {
		return getSize();
	}

	public synchronized String toString() {
		StringBuilder s = new StringBuilder("FragmentList[");
		for (Iterator<FragmentInfo> it = entries.values().iterator(); it.hasNext();) {
			s.append(it.next());
			if (it.hasNext())
				s.append(", ");
		}
		return s.append(']').toString();
	}
}
