/*
 * One score event made of a content type byte, a flag byte, a sharing key and a ClockSync
 * timestamp. toBytes writes these to a ByteBuffer in that order, and the buffer constructor reads
 * them back in the same order.
 */
package app.element2;

import com.lanladex.common.data.ClockSync;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.CommonUtils;

import java.nio.ByteBuffer;

public class ScoreEntry
{
  public ScoreEntry (final ElementKey sharingKey, final byte contentType, final boolean setEvent, final boolean unverified)
  {
    this.type = contentType;
    this.key = sharingKey;
    this.timestamp = ClockSync.getTimeMillis ();
    // flags starts at zero, so each flag bit is set exactly when its argument is true; for
    // example, setEvent true and unverified false gives flags 0x1.
    this.flags = CommonUtils.toggleBits (this.flags, FLAG_SET, setEvent);
    this.flags = CommonUtils.toggleBits (this.flags, FLAG_UNVERIFIED, unverified);
  }

  public ScoreEntry (final ByteBuffer data)
  {
    this.type = data.get ();
    this.flags = data.get ();
    this.key = ElementKey.createFromData (data);
    this.timestamp = data.getLong ();
  }

  public byte getType ()
  {
    return this.type;
  }

  public boolean isLocked ()
  {
    // An entry counts as locked when the unverified bit 0x2 is set.
    return CommonUtils.hasBits (this.flags, FLAG_UNVERIFIED);
  }

  public boolean isSet ()
  {
    return CommonUtils.hasBits (this.flags, FLAG_SET);
  }

  public boolean isTombstone ()
  {
    // Type code 8 marks a tombstone entry, which ScoreEntryList handles apart from active entries.
    return this.type == 8;
  }

  public void toBytes (final ByteBuffer data)
  {
    data.put (this.type);
    data.put (this.flags);
    this.key.toBytes (data);
    data.putLong (this.timestamp);
  }

  public static ScoreEntry read (final ByteBuffer data)
  {
    return new ScoreEntry (data);
  }

  private final static byte FLAG_SET = 0x1, FLAG_UNVERIFIED = 0x2;
  private byte type, flags;
  private ElementKey key;
  private long timestamp;
}
