package lists;

import fragments.FragmentInfo;
import fragments.FragmentList;

import java.nio.ByteBuffer;

/**
 * The fragments added to a file's fragment list since a known state, as sent to the list server.
 * <p>
 * Wire layout: 4-byte version, then the {@link FragmentList} of the added fragments.
 */
public class ListUpdate {
	private int version;
	private FragmentList added;

	public ListUpdate(FragmentList added, int version) {
		this.added = added;
		this.version = version;
	}

	/**
	 * The update from source to current: the fragments stored in current that source doesn't have
	 * stored.
	 */
	public ListUpdate(FragmentList source, FragmentList current) {
		added = new FragmentList(0);
		for (FragmentInfo info : current.getFragments()) {
			FragmentInfo before = (FragmentInfo) source.getSlot(info.getIndex());
			if (before == null || !before.isStored()) {
				added.add(info.clone());
			}
		}
	}

	public static ListUpdate read(ByteBuffer in) {
		int version = in.getInt();
		return new ListUpdate(FragmentList.read(in), version);
	}

	public void toBytes(ByteBuffer out) {
		out.putInt(version);
		added.toBytes(out);
	}

	public FragmentList getAdded() {
		return added;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String toString() {
		return "ListUpdate v" + version + " " + added;
	}
}
