/*
 * Issues element ids for this machine and keeps an upper bound on them in the trivial file store,
 * so that ids stay unique across restarts. After a restart, counting resumes at the saved bound.
 * The bound grows by 10 whenever an id passes it, and it jumps ahead when a clash or a bad machine
 * stamp is reported.
 */
package element.cache;

import config.ClientContext;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.persistence.trivial.FileCache;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.BadMachineStampException;
import com.lanladex.domain.meta.exception.ElementAlreadyExistingException;

import gnu.trove.TIntHashSet;
import app.logging.ErrorReporter;

public class ElementIdAllocator {
  private static ElementIdAllocator instance;
  private int machineId;
  private int limit;
  private boolean dirty;
  private int current;
  private FileCache store;
  private TIntHashSet issuedIds;
  private int stride;

  public ElementIdAllocator(ClientContext owner) {
    assert instance == null;
    instance = this;
    issuedIds = new TIntHashSet();
    machineId = owner.getMachine().getId();
    store = owner.getStorage().getTrivialStore();
    stride = 1;
    // Slot 8 of the trivial store holds the bound as encoded int bytes; with no saved value the
    // bound starts at 0.
    byte [] bs = (byte []) store.get(8);
    if (bs == null) {
      limit = 0;
    } else {
      limit = BufferCodec.bytesToInt(bs);
    }
    // Resuming at the saved bound skips the ids between the last one issued and that bound; for
    // example, bound 30 after issuing 23 resumes with 31.
    current = limit;
  }

  public synchronized void handleExisting(ElementAlreadyExistingException e) {
    ErrorReporter.reportErrorWithComment(machineId + "\t" + current + "\t" + limit + "\t" + e.getHint() + "\t" +
                                             e.getKey(), e);
    // Without a hint the key's own id plus 1000 is used. For example, current 50 and key id 200
    // give i = 1200, current = 1300 and bound 1310.
    final int i = e.getHint() == null ? e.getKey().getId() + 1000 : e.getHint().getId();
    current = Math.max(current, i) + 100;
    dirty = true;
    // Rounds down to a multiple of 10 and adds 10, so the saved bound is always above current.
    limit = current / 10 * 10 + 10;
    save();
  }

  public synchronized void handleBadStamp(BadMachineStampException e) {
    assert e.getMachineId() == machineId : e.getMachineId() + ", " + machineId;
    ErrorReporter.reportErrorWithComment(machineId + "\t" + current + "\t" + limit + "\t" + e.getHint() + "\t" +
                                             e.getMachineId(), e);
    current = Math.max(current, e.getHint()) + 100;
    dirty = true;
    limit = current / 10 * 10 + 10;
    save();
  }

  public ElementKey newKey(byte blockType) {
    final int nextId = nextId();
    synchronized (issuedIds) {
      // Records every id issued in this run; the assertion catches an id handed out twice.
      boolean added = issuedIds.add(nextId);
      assert added : nextId + ", " + dirty;
    }
    return new ElementKey(nextId, machineId, blockType);
  }

  public int getCurrent() {
    return current;
  }

  private synchronized int nextId() {
    current = current + 1;
    // The new bound is written before the id is returned. With bound 20, id 21 raises it to 30 and
    // saves it, and ids 22 to 30 need no write.
    if (current > limit) {
      limit += 10;
      save();
    }
    return current;
  }

  private void save() {
    store.put(8, BufferCodec.intToBytes(limit));
  }
}
