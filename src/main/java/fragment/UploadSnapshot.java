package fragment;

import fragments.FragmentList;
import lists.ListUpdate;

/**
 * What an upload job has placed so far: the fragments stored in its list that the list it started
 * from didn't have. The version is that of the node table the snapshot was taken against.
 */
public class UploadSnapshot extends ListUpdate implements FragmentSnapshot {

	public UploadSnapshot(FragmentList source, FragmentList current) {
		super(source, current);
	}

	public boolean isEmpty() {
		return getAdded().getSize() == 0;
	}
}
