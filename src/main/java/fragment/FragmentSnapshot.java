package fragment;

import fragments.FragmentListener;

/**
 * The fragments an upload has placed, to be reported to the list server.
 */
public interface FragmentSnapshot extends FragmentListener {

	boolean isEmpty();
}
