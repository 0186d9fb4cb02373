/*
 * Tracks upload progress as a fraction. Each stored or finished fragment adds m/(m+12) to done, so
 * done/m reaches 1 after m+12 fragments; for example, 16 fragments when m is 4.
 */
package app.upload;

import app.backup.NodeTable;
import fragments.FragmentList;
import fragment.FragmentSlot;

public class UploadProgress {
  private double total;
  private double done;
  
  private NodeTable nodeTable;

  public UploadProgress(NodeTable nodeTable, int m) {
    this.nodeTable = nodeTable;
    this.total = m;
    done = 0;
  }

  public UploadProgress(NodeTable nodeTable, int m, FragmentList blocks) {
    this(nodeTable, m);
    for (FragmentSlot block : blocks.getSlots()) {
      if (block.isStored()) {
        done += 1.0 / ((m + 12.0) / m);
      }
    }
  }

  public void onFragment(FragmentSlot slot) {
    done += 1.0 / ((total + 12.0) / total);
  }

  public double getFraction() {
    return Math.min(1, done / total);
  }
}
