/*
 * Records one change to a shared folder element as a timestamped entry, and writes it to or reads
 * it from a ByteBuffer with a one-byte kind tag in front. A change with no before link counts as a
 * creation and carries only its time and after link. Any other change also carries the user key,
 * the attributes path and the before link, plus the after link when the kind is the deletion kind.
 * merge replays incoming changes in time order over a base set and keeps one change per before
 * primary key.
 */
package app.element2;

import app.element.FolderElement2;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FilePath;
import services.ServiceLocator;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.TreeMap;

public class ElementChange
{
  public ElementChange (final FolderElement2 before, final FolderElement2 after)
  {
    super ();

    this.timeStamp = ClockSync.getTimeMillis ();
    // With no before element the change is a creation: only after and the timestamp are set, so
    // isCreation stays true.
    if (before == null)
    {
      assert after.getSubscriber ().getElementType () == 0xd;
      this.after = after.getSharing ();
    }
    else
    {
      assert before.getSubscriber ().getElementType () == 0xd;
      this.before = before.getSharing ();
      this.attributes = before.getOwnDomain ();
      this.elementKey = ServiceLocator.getSession ().getUserKey ();
      // Only the key of after is kept, as a new link. A non-null after here makes toBytes write
      // DELETION_CHANGE, and a null after makes it write UPDATE_CHANGE.
      if (after != null)
        this.after = new ElementLink (after.getKey ());
    }
  }

  public ElementChange (final ByteBuffer data)
  {
    super ();

    final byte type = data.get ();
    if (type == CREATION_CHANGE)
    {
      this.timeStamp = data.getLong ();
      this.after = ElementLink.read (data);
      return;
    }
    // The deletion kind reads its after link first and then falls through to the same fields as an
    // update, in the order toBytes writes them.
    if (type == DELETION_CHANGE)
      this.after = ElementLink.read (data);
    else
      assert type == UPDATE_CHANGE;
    this.timeStamp = data.getLong ();
    this.elementKey = ElementKey.createFromData (data);
    this.attributes = FilePath.read (data);
    this.before = ElementLink.read (data);
  }

  public void toBytes (final ByteBuffer data)
  {
    if (isCreation ())
    {
      data.put (CREATION_CHANGE);
      data.putLong (this.timeStamp);
      this.after.toBytes (data);
    }
    else
    {
      // For non-creations the kind is chosen from after alone; elementKey, attributes and before
      // must be non-null here because toBytes calls methods on them.
      if (this.after == null)
        data.put (UPDATE_CHANGE);
      else
      {
        data.put (DELETION_CHANGE);
        this.after.toBytes (data);
      }
      data.putLong (this.timeStamp);
      this.elementKey.toBytes (data);
      this.attributes.toBytes (data);
      this.before.toBytes (data);
    }
  }

  public static ElementChange read (final ByteBuffer data)
  {
    return new ElementChange (data);
  }

  public ElementLink getBefore ()
  {
    return this.before;
  }

  public ElementLink getAfter ()
  {
    return this.after;
  }

  public boolean isAfterNull ()
  {
    return this.after == null;
  }

  private long getTimeStamp ()
  {
    return this.timeStamp;
  }

  public boolean isCreation ()
  {
    return this.before == null;
  }

  public static ElementChange[] merge (final ElementChange[] base, final ElementChange[] incoming)
  {
    final TreeMap<Long, ElementChange> change_sequence = new TreeMap<Long, ElementChange> ();
    // Incoming changes are ordered by timestamp. On a clash, the change already in that slot is
    // moved one millisecond later, and this can cascade. For example, with A and B both at 100, A
    // sits at 100, then B takes 100 and A moves to 101, so B replays first.
    for (final ElementChange change : incoming)
    {
      long time = change.getTimeStamp ();
      ElementChange collision = change_sequence.put (time, change);
      while (collision != null)
        collision = change_sequence.put (++time, collision);
    }
    final HashMap<Object, ElementChange> state = new HashMap<Object, ElementChange> ();
    // Base creations are dropped; every other base change seeds the state under its before link's
    // primary key.
    for (final ElementChange domain : base)
      if (!domain.isCreation ())
        state.put (domain.getBefore ().getPrimaryKey (), domain);
    // In time order, a creation removes the entry whose key equals its after primary key and is
    // not kept itself. Other changes replace the entry for their key, so the latest one wins.
    for (final ElementChange change : change_sequence.values ())
      if (change.isCreation ())
        state.remove (change.getAfter ().getPrimaryKey ());
      else
        state.put (change.getBefore ().getPrimaryKey (), change);
    // Result order follows HashMap iteration, not time.
    return state.values ().toArray (new ElementChange[state.size ()]);
  }

  private final static byte CREATION_CHANGE = 3, DELETION_CHANGE = 2, UPDATE_CHANGE = 1;
  private long timeStamp;
  private ElementLink before, after;
  private FilePath attributes;
  private ElementKey elementKey;
}
