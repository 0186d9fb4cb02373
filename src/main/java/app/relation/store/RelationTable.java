/*
 * Holds a table of records, where index 0 is the primary record, and a map from element key to
 * RelationEntry, where bit i of an entry means it belongs to record i. Every change to the map
 * after construction builds a modified clone and then swaps the field to it. A reader holding the
 * previous map, through getEntries or in RelationUpdateCallback, keeps iterating a map that no
 * longer changes. removeRecord also removes the matching bit from each entry, keeping indices
 * aligned with the records array. broadcastUpdate hands a callback bound to this table to the
 * identity service.
 */
package app.relation.store;

import app.element.GroupElement;

import app.access.ElementReference;

import services.ServiceLocator;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.identity.relation.InvalidRelationUpdateException;

import gnu.trove.THashMap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A list of records and a copy-on-write map of relation entries keyed by element key.
 */
public class RelationTable implements Cloneable {

  /**
   * Package-private so RelationUpdateCallback can iterate it. After construction it is replaced
   * rather than modified in place.
   */
  THashMap entries;
  private ElementEntry[] records;

  public RelationTable(ElementEntry ownRecord) {
    this.entries = new THashMap<>();
    this.records = new ElementEntry[]{ownRecord};
  }

  public RelationTable(ByteBuffer buffer) {
    byte version = buffer.get();
    assert version == 1;

    // The count is read as an int and then that many records follow, mirroring toBytes.
    this.records = new ElementEntry[buffer.getInt()];
    for (int j = 0; j < records.length; j++)
      records[j] = ElementEntry.read(buffer);

    int nentries = buffer.getInt();
    entries = new THashMap<>(nentries);
    for (int j = 0; j < nentries; j++) {
      RelationEntry entry = RelationEntry.readFrom(buffer);
      // Entries are keyed by their own element key. If a key repeats in the stream, the later
      // entry overwrites the earlier one.
      entries.put(entry.getElementKey(), entry);
    }
  }

  /**
   * The request is signed with the sender's signature, and replies arrive in a
   * RelationUpdateCallback tied to this table and elementKey.
   */
  public void broadcastUpdate(GroupElement sender, ElementKey elementKey) {
    ServiceLocator.getIdentityApi().requestSigned(new RelationUpdateCallback(this, elementKey, sender), sender.getSignature());

  }

  public ElementEntry[] getAllRecords() {
    // The field is read once so that size and iteration come from the same map even if the field
    // is swapped during the copy.
    Map map = this.entries;
    final ElementEntry[] tableRecords = this.records;
    final int recordCount = tableRecords.length;

    // Records come first in index order, then each entry's own record. For example, 2 records and
    // 3 entries give an array of 5.
    ElementEntry[] objects = new ElementEntry[map.size() + recordCount];

    System.arraycopy(tableRecords, 0, objects, 0, recordCount);
    int next = recordCount;
    for (Iterator iterator = map.values().iterator(); iterator.hasNext();) {
      RelationEntry entry = (RelationEntry) iterator.next();
      objects[next++] = entry.getOwnRecord();
    }
    return objects;
  }

  public int getRecordCount() {
    return records.length;
  }

  @SuppressWarnings("unchecked")
  public void collectRelatedKeys(ElementKey ownRecord, HashSet resultSet) {
    // An unknown ownRecord gives index -1, which isBitSet rejects, so nothing is added.
    int index = indexOfRecord(ownRecord);
    for (Iterator iterator = getEntries().iterator(); iterator.hasNext();) {
      RelationEntry entry = (RelationEntry) iterator.next();
      if (entry.isBitSet(index))
        resultSet.add(entry.getElementKey());
    }
  }


  public int addRecord(ElementEntry record) {
    records = ArrayUtil.append(records, record, new ElementEntry[records.length + 1]);
    // The returned index is the old length, which is the slot the new record occupies and the bit
    // index to use with withBit.
    return records.length -1;
  }

  
  public ElementEntry getRecord(int index) {
    return records[index];
  }

  public void removeRecord(int index) {
    records = ArrayUtil.removeAt(records, index, new ElementEntry[records.length - 1]);

    // A new map receives clearBit(index) of each entry and is then swapped in. Entries whose bit
    // array is shorter than index + 1 are kept unchanged.
    THashMap copy = new THashMap<>(entries.size());
    for (Iterator iterator = entries.values().iterator(); iterator.hasNext();) {
      RelationEntry entry = (RelationEntry) iterator.next();
      copy.put(entry.getElementKey(), entry.clearBit(index));
    }

    entries = copy;
  }

  /**
   * Returns null when the key is not among the records, and an empty list when it is but no entry
   * has that bit set.
   */
  public Collection getMembersOf(ElementKey ownCursor) {
    for (int i = 0; i < records.length; i++) {
      if (records[i].getKey().equals(ownCursor)) {
        // find all related
        ArrayList list = new ArrayList<ElementKey>();
        for (Iterator iterator = entries.values().iterator(); iterator.hasNext();) {
          RelationEntry entry = (RelationEntry) iterator.next();
          if (entry.isBitSet(i))
            list.add(entry.getElementKey());
        }
        return list;
      }
    }
    return null;
  }

  public SymmetricKey getRecordFor(ElementKey friendOwnKey) {
    // Matches on each entry's own record key, not the map key, and returns the value of the first
    // match in map iteration order, or null if none matches.
    for (Iterator iterator = entries.values().iterator(); iterator.hasNext();) {
      RelationEntry entry = (RelationEntry) iterator.next();
      if (entry.getOwnRecord().getKey().equals(friendOwnKey))
        return entry.getOwnRecord().getValue();
    }
    return null;
  }

  /**
   * The subscriber must already have an entry. Its replacement carries ref's key-and-stamp as the
   * shared record, and this update happens even when relation is null. The other side of the
   * relation is then connected to the entry's own record key.
   */
  public ElementRelation applyUpdate(ElementReference ref, ElementRelation relation) {
    try {
      // update association entrykey with possible shared entrykey
      THashMap copy = entries.clone();
      RelationEntry entry = (RelationEntry) copy.get(ref.getSubscriber());
      copy.put(entry.getElementKey(), entry.withSharedRecord(ref.getKeyAndStamp()));
      entries = copy;

      if (relation == null) {
        return null;
      }

      ElementKey other = relation.getOther(ref.getSubscriber());
      relation.connect2(other, entry.getOwnRecord().getKey());

      return relation;
    } catch (InvalidRelationUpdateException e) {
      throw new ApplicationRuntimeException(e);
    }
  }


  /**
   * Linear scan over records; returns -1 when the key is absent.
   */
  public int indexOfRecord(ElementKey element) {
    for (int i = 0; i < records.length; i++) {
      if (records[i].getKey().equals(element))
        return i;
    }
    return -1;
  }

  public RelationEntry getEntry(ElementKey element) {
    return (RelationEntry) entries.get(element);
  }

  public Collection getEntryKeys() {
    return entries.keySet();
  }

  /**
   * The returned view belongs to the current map object. A later putEntry or removeEntry swaps in
   * a new map, so this view keeps the old contents.
   */
  public Collection getEntries() {
    return entries.values();
  }

  public ElementEntry getPrimaryRecord() {
    return records[0];
  }

  public ElementRelation createRelation(ElementReference reference, String relationTag, boolean newActive, boolean isSender) {
    try {
      final ElementKey sender = reference.getSubscriber();
      final ElementKey subscriberKey = reference.getSourceKey();
      assert !entries.containsKey(subscriberKey);


      // The first constructor argument is null when isSender is true, otherwise the subscriber
      // key.
      ElementRelation relation = new ElementRelation(isSender ? null : sender, sender, subscriberKey);

      relation.updateWants(sender, relationTag, reference.getKey());
      putEntry(subscriberKey, new RelationEntry(reference, newActive));
      return relation;
    } catch (InvalidRelationUpdateException e) {
      throw new ApplicationRuntimeException(e);
    }
  }

  public void putEntry(ElementKey key, RelationEntry entry) {
    // Copy, change and then assign, so readers still iterating the previous map see no change.
    THashMap copy = entries.clone();  //concurrency handling
    assert key.equals(entry.getElementKey());
    copy.put(key, entry);

    entries = copy;
  }

  public boolean containsEntry(ElementKey key) {
    return entries.containsKey(key);
  }

  public void removeEntry(ElementKey key) {
    // An absent key leaves the map object as it is, without making a copy.
    if (entries.containsKey(key)) {
      THashMap copy = entries.clone();
      copy.remove(key);
      entries = copy;
    }
  }

  @Override
  public RelationTable clone() {
    try {
      // The clone is shallow and starts with the same entries map. Because map changes assign a
      // new map instead of editing the shared one, later entry changes in one table do not show in
      // the other.
      return (RelationTable) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new ApplicationRuntimeException(e);
    }
  }

  public static RelationTable readFrom(ByteBuffer buffer) {
    return new RelationTable(buffer);
  }

  /**
   * Writes version 1, the record count and records, then the entry count and each entry, in map
   * iteration order.
   */
  public void toBytes(ByteBuffer buffer) {
    buffer.put((byte) 1);
    buffer.putInt(records.length);
    for (ElementEntry entry : records) {
      entry.toBytes(buffer);
    }
    buffer.putInt(entries.size());
    for (Iterator iterator = entries.values().iterator(); iterator.hasNext();) {
      RelationEntry entry = (RelationEntry) iterator.next();
      entry.toBytes(buffer);
    }
  }
}
