/*
 * Keeps an ordered history of ScoreEntry items and answers whether the newest active or newest
 * tombstone entry is a set event. New entries are appended, except an unset tombstone, which
 * clears all tombstones instead of being stored. The list is serialized as a block stream:
 * getBodySize writes an entries block under its tag, and getSizeHint reads it back, handing blocks
 * with other tags to addBlock.
 */
package app.element2;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ScoreEntryList extends SerialObject implements Cloneable
{
  public ScoreEntryList (final ScoreEntry init)
  {
    super ();
    // An unset initial entry leaves the list empty instead of being recorded.
    if (init.isSet ())
      this.entries = new ScoreEntry[] { init };
    else
      this.entries = new ScoreEntry[] {};
  }

  public void add (final ScoreEntry entry)
  {
    // Each pass removes the newest tombstone until findLastDeleted returns null, so all tombstones
    // go, set or not; the unset entry itself is never stored.
    if (entry.isTombstone () && !entry.isSet ()) // un-set event
    {
      // remove every tombstone entry
      for (ScoreEntry last = findLastDeleted (); last != null; last = findLastDeleted ())
        this.entries = ArrayUtil.removeElement (this.entries, last, new ScoreEntry[this.entries.length - 1]);
      return;
    }
    // Every other entry, including a set tombstone, is appended at the end, so the array stays in
    // arrival order.
    this.entries = ArrayUtil.append (this.entries, entry, new ScoreEntry[this.entries.length + 1]);
  }

  /**
   * Scans from the end, so the newest tombstone is returned, or null when there is none.
   */
  public ScoreEntry findLastDeleted ()
  {
    int i = this.entries.length;
    while (i-- > 0)
      if (this.entries[i].isTombstone ())
        return this.entries[i];
    return null;
  }

  public ScoreEntry findLastActive ()
  {
    int i = this.entries.length;
    while (i-- > 0)
      if (!this.entries[i].isTombstone ())
        return this.entries[i];
    return null;
  }

  public boolean isEmpty ()
  {
    return this.entries.length == 0;
  }

  /**
   * Only the newest non-tombstone entry decides; for example, with set A then unset B, the result
   * is false even though A was set.
   */
  public boolean isLastSet ()
  {
    final ScoreEntry last = findLastActive ();
    return last != null && last.isSet ();
  }

  public boolean isLastDeletedSet ()
  {
    final ScoreEntry last = findLastDeleted ();
    return last != null && last.isSet ();
  }

  @Override
  public ScoreEntryList clone ()
  {
    try
    {
      return (ScoreEntryList) super.clone ();
    }
    catch (final CloneNotSupportedException e)
    {
      throw new ApplicationRuntimeException (e);
    }
  }

  @Override
  public short getType ()
  {
    return 1422;
  }

  public ScoreEntryList ()
  {
    super ();
  }

  @Override
  public int getSizeHint (final ByteBuffer data)
  {
    int size = super.getSizeHint (data); final int offset = size;
    // The block count is one byte, and each block is prefixed by its serialized type and an int
    // tag.
    int blockCount = data.get ();
    while (blockCount-- > 0)
    {
      final int type = BufferCodec.readSerialized (data);
      final int tag = data.getInt ();
      final int innerOffset = data.position ();
      switch (tag)
      {
        case 0x5cfee87:
        {
          final int itemCount = BufferCodec.readCompactInt (data);
          // Each entry takes at least one byte, so a count above the remaining bytes cannot be
          // valid and is rejected before the array is allocated.
          if (itemCount < 0 || itemCount > data.remaining ())
            throw new BufferUnderflowException ();
          this.entries = new ScoreEntry[itemCount];
          for (int i = 0; i < itemCount; ++i)
          {
            final ScoreEntry item = ScoreEntry.read (data);
            this.entries[i] = item;
          }
          break;
        }
        default:
          addBlock (data, type, tag, offset);
          break;
      }
      // readBlock runs after every block, with the position where that block's body began.
      readBlock (data, innerOffset, type, tag);
    }
    return ++size;
  }

  @Override
  public int getBodySize (final ByteBuffer data)
  {
    int size = super.getBodySize (data);
    byte blockCount = 0;
    // The count byte is reserved first and filled in by writeBlocks once the number of written
    // blocks is known.
    final int nBlocks = reserveByte (data);
    // A null array, as left by the no-argument constructor, writes no entries block.
    if (this.entries != null)
    {
      ++blockCount;
      // The length field is reserved before the body and patched afterwards, because entry sizes
      // are not known in advance.
      final int blockLength = reserveLengthField (data, 0x5cfee87);
      BufferCodec.putVarInt (this.entries.length, data);
      for (final ScoreEntry child : this.entries)
        child.toBytes (data);
      patchLength (data, blockLength);
    }
    writeBlocks (data, blockCount, nBlocks, size);
    return ++size;
  }

  private ScoreEntry[] entries;
}
