/*
 * A content element carrying raw thumbnail bytes and an optional data key, both stored as
 * encrypted data blocks. getExtraSize writes the byte array block and then the key block to the
 * data buffer, each under its own tag with a patched length, and getSizeHint reads them back by
 * tag. copyTo builds a new thumbnail under another parent and registers it in that parent's access
 * list. Changes are reported as a THUMBNAIL_CHANGED event.
 */
package app.element2;

import app.element.Element;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementException;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class ThumbnailElement extends ContentElement
{

  public ThumbnailElement (final Element parent, final byte[] thumbnailData, final byte type)
  {
    // The type byte is passed to ContentElement and comes back through getTypeByte.
    super (parent, type);
    assert thumbnailData != null;
    this.data = thumbnailData;
  }

  public byte getTypeByte ()
  {
    // Uses getElementType, not getType, which returns the fixed serial type 12.
    return getElementType ();
  }

  public byte[] getData ()
  {
    return this.data;
  }

  @Override
  public MetaEvent getChangeEvent ()
  {
    try
    {
      // getParent throws its ElementException without declaring it.
      if (false)
      {
        throw (ElementException) null;
      }
      return new MetaEvent (getParent (), this, EEventType.THUMBNAIL_CHANGED);
    }
    catch (final ElementException e)
    {
      return null;
    }
  }

  @Override
  public ContentElement copyTo (final Element newParent)
  {
    // The copy receives the same byte array reference and type byte but not dataKey, which stays
    // null in the copy.
    final ThumbnailElement copy = new ThumbnailElement (newParent, getData (), getTypeByte ());
    // Registers the copy's key in the new parent's access list.
    newParent.getAccessList ().addKey (copy.getKey ());
    return copy;
  }

  @Override
  public short getType ()
  {
    return 12;
  }

  public ThumbnailElement ()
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
        case 0x1f067c48:
        {
          this.dataKey = ElementKey.createFromData (data);
          break;
        }
        case 0xa01defa4:
        {
          // The length is a compact int. A negative length, or one beyond the remaining bytes,
          // throws BufferUnderflowException before any allocation; for example, length 5 with 3
          // bytes left fails.
          final int valueLength = BufferCodec.readCompactInt (data);
          if (valueLength < 0 || valueLength > data.remaining ())
            throw new BufferUnderflowException ();
          final byte[] value = new byte[valueLength];
          data.get (value);
          this.data = value;
          break;
        }
        default:
          addBlock (data, type, tag, offset);
          break;
      }
      // readBlock runs after each block, with the offset where that block's body began.
      readBlock (data, innerOffset, type, tag);
    }
    return ++size;
  }

  @Override
  public int getExtraSize (final ByteBuffer header, final ByteBuffer data)
  {
    int size = super.getExtraSize (header, data); final int offset = size;
    byte headerCount = 0, dataCount = 0;
    final int nBlocks = reserveByte (header), encryptedBlockCount = reserveFlagByte (data);
    // The array block is written before the key block; the reader matches blocks by tag, so this
    // order does not constrain reading.
    if (this.data != null)
    {
      ++dataCount;
      final int blockLength = reserveLengthField (data, 0xa01defa4);
      BufferCodec.putVarInt (this.data.length, data);
      data.put (this.data);
      patchLength (data, blockLength);
    }
    // dataKey is written only when set; a thumbnail built by the constructor has none.
    if (this.dataKey != null)
    {
      ++dataCount;
      final int blockLength = reserveLengthField (data, 0x1f067c48);
      this.dataKey.toBytes (data);
      patchLength (data, blockLength);
    }
    // No header blocks are written, so headerCount stays zero when writeBlocks fills the header
    // count byte.
    writeBlocks (header, headerCount, nBlocks, offset);
    writeEncryptedBlocks (data, dataCount, encryptedBlockCount, offset);
    return ++size;
  }

  private byte[] data;
  private ElementKey dataKey;
}
