/*
 * Visitor for a fragment list that adds each slot's non-null hash to the set it was given. accept
 * casts every visited object to FragmentSlot.
 */
package app.upload;

import com.lanladex.common.tools.ValueCallback;
import fragment.FragmentSlot;

import java.util.HashSet;

class UploadHashCollector implements ValueCallback {
  final UploadJob owner;
  private final HashSet hashes;

  UploadHashCollector(UploadJob owner, HashSet hashes) {
    this.owner = owner;
    this.hashes = hashes;
  }

  public void collect(FragmentSlot slot) {
    if (slot.getHash() != null) {
      hashes.add(slot.getHash());
    }
  }

  public void accept(Object p_object) {
    collect((FragmentSlot) p_object);
  }
}
