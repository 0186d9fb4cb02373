/*
 * Retry step queued by FragmentListCallback after an IOException. It asks the owning FileContent
 * again for the fragments of the same keys, casting the listener to FragmentSnapshot, which fails
 * if it is another kind of FragmentListener.
 */
package app.transfer;

import com.lanladex.common.domain.KeyKey;
import fragment.FragmentSnapshot;
import fragments.FragmentListener;

class FragmentListTask implements Runnable {
  
  private final boolean notifyOnSuccess;
  private final FragmentListener listener;
  private final KeyKey[] keys;
  final FragmentListCallback outer;
  
  FragmentListTask(FragmentListCallback callback, KeyKey[] fileKeys, FragmentListener fragmentListener, boolean notify) {
    outer = callback;
    keys = fileKeys;
    listener = fragmentListener;
    notifyOnSuccess = notify;
  }
  
  public void run() {
    outer.owner.requestFragments(keys, (FragmentSnapshot) listener, notifyOnSuccess);
  }
}
