/*
 * A meta element holding one SignedScore for its parent element. tryUnlock and unlockFrom both
 * unlock with the class constant KEY and ignore the key or resolver passed in. The score travels
 * as a header block: getExtraSize writes it to the header buffer and records zero encrypted
 * blocks, and getSizeHint reads it back by tag, passing other tags to addBlock. Changes are
 * reported to the parent as a STATS_UPDATE event.
 */
package app.element2;

import app.element.Element;
import cipher.SymmetricKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.identity.services.score.SignedScore;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import fetch.ElementResolver;
import meta.element.MetaElement;

import java.nio.ByteBuffer;

public class StatsElement extends MetaElement
{
  public StatsElement (final Element parent)
  {
    // The element is built with KEY and a key that keyFromByte derives from a fixed byte; the new
    // score's signature is reset.
    super (parent, KEY, keyFromByte ((byte)0x16));
    this.score = new SignedScore ();
    this.score.getSignature ().reset ();
  }

  @Override
  public void tryUnlock (final SymmetricKey inheritedKey) throws ElementUndecryptableException
  {
    // The inherited key is ignored and KEY is used in its place.
    super.tryUnlock (KEY);
  }

  @Override
  public void unlockFrom (final ElementResolver resolver) throws ElementUndecryptableException
  {
    // The resolver is not consulted; unlocking goes through tryUnlock, which uses KEY.
    tryUnlock ((SymmetricKey) null);
  }

  @Override
  public void unlockWithElement (final MetaElement elem) throws ElementUndecryptableException
  {
    // The given element must be the one this element links to. It is unlocked with this element's
    // symmetric key before the superclass handles it.
    assert elem.getKey ().equals (getLinkKey ());
    ((Element) elem).unlock2 (getSymmetricKey ());
    super.unlockWithElement (elem);
  }

  public SignedScore getScore ()
  {
    return this.score;
  }

  @Override
  public StatsElement clone ()
  {
    final StatsElement clone = (StatsElement) super.clone ();
    clone.score = this.score.clone ();
    return clone;
  }

  @Override
  public short getType ()
  {
    return 1502;
  }

  @Override
  public MetaEvent getChangeEvent ()
  {
    try
    {
      // the calls below throw ElementException without declaring it
      if (false) {
          throw (ElementException) null;
      }
      // Returns null only if building the event throws ElementException.
      return new MetaEvent (getParent (), this, EEventType.STATS_UPDATE);
    }
    catch (final ElementException e)
    {
      return null;
    }
  }

  @Override
  public String toString ()
  {
    return super.toString () + ", " + getScore ();
  }

  public StatsElement ()
  {
    super ();
  }

  @Override
  public int getSizeHint (final ByteBuffer data)
  {
    int size = super.getSizeHint (data); final int offset = size;
    int blockCount = data.get ();
    while (blockCount-- > 0)
    {
      final int type = BufferCodec.readSerialized (data);
      final int tag = data.getInt ();
      final int innerOffset = data.position ();
      switch (tag)
      {
        case 0x68ac49f:
          // The score block is decoded directly from the buffer by SignedScore.fromBuffer.
          this.score = SignedScore.fromBuffer (data);
          break;
        default:
          addBlock (data, type, tag, offset);
          break;
      }
      readBlock (data, innerOffset, type, tag);
    }
    return ++size;
  }

  @Override
  public int getExtraSize (final ByteBuffer header, final ByteBuffer data)
  {
    int size = super.getExtraSize (header, data); final int offset = size;
    byte headerCount = 0, dataCount = 0;
    // Both count bytes are reserved first; writeBlocks fills the header one and
    // writeEncryptedBlocks fills the data one.
    final int nBlocks = reserveByte (header), encryptedBlockCount = reserveFlagByte (data);
    if (this.score != null)
    {
      ++headerCount;
      // The score goes into the header buffer; a null score writes no block and leaves headerCount
      // at zero.
      final int blockLength = reserveLengthField (header, 0x68ac49f);
      this.score.toBytes (header);
      patchLength (header, blockLength);
    }
    writeBlocks (header, headerCount, nBlocks, offset);
    // dataCount is always zero, because no field of this class is written to data.
    writeEncryptedBlocks (data, dataCount, encryptedBlockCount, offset);
    return ++size;
  }

  private SignedScore score;
  /**
   * Fixed key shared by every instance; tryUnlock passes it to the superclass.
   */
  public final static SymmetricKey KEY = SymmetricKey.readKey (ByteBuffer.wrap (new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
      0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0}));
}
