/*
 * Runnable queued by FragmentListCallback. When the notify flag is set and at least one key was
 * given, it asks the owning FileContent to download the first key with argument 1; an IOException
 * is only logged as a warning.
 */
package app.transfer;

import com.lanladex.common.domain.KeyKey;
import app.logging.ErrorReporter;

import java.io.IOException;

class DownloadTask implements Runnable {
  
  private final boolean notifyOnSuccess;
  private final KeyKey[] keys;
  final FragmentListCallback outer;
  
  DownloadTask(FragmentListCallback callback, boolean notify, KeyKey[] fileKeys) {
    outer = callback;
    notifyOnSuccess = notify;
    keys = fileKeys;
  }
  
  public void run() {
    if (notifyOnSuccess && (keys.length > 0)) {
      try {
        outer.owner.requestDownload(keys[0], 1);
      } catch (IOException e) {
        ErrorReporter.getLogger().warning(e.getMessage());
      }
    }
  }
}
