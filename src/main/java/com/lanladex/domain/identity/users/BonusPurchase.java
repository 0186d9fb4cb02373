/*
 * A purchase subtype for bonus storage: a permanence flag picks both its kind and how many bytes
 * it grants, and two optional element keys travel with it. Its three fields are read and written
 * as tagged, length-prefixed blocks after the superclass's own blocks, so the parent Purchase
 * fields round-trip unchanged.
 */
package com.lanladex.domain.identity.users;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class BonusPurchase extends Purchase
{
  private ElementKey sourceKey;
  private ElementKey targetKey;
  private boolean    permanent;
  
  @Override
  public byte getKind()
  {
    // Permanent bonuses report 3, the same value as Purchase.KIND_BONUS, so Quota adds them to
    // friend capacity; the others report 1, KIND_TEMPORARY, and go into the given quota.
    if( permanent )
      return 3;
    else
      return 1;
  }

  @Override
  public short getType()
  {
    return 317;
  }
  
  @Override
  public long getStorageAmount( boolean paying )
  {
    // Permanent gives 512 MiB (536870912 bytes) when the flag is true, else 256 MiB; otherwise 1
    // GiB (1073741824), which still fits in int arithmetic. Quota passes hasEarnedOrPaid() as the
    // flag.
    if( permanent )
    {
      if( paying )
        return 512 * 1024 * 1024;
  
      return 256 * 1024 * 1024;
    }
    else
    {
      return 1024 * 1024 * 1024;
    }
  }
  
  @Override
  public int getSizeHint( ByteBuffer data )
  {
    int startPos = super.getSizeHint( data );

    byte fieldCount = data.get();

    for( int i = 0; i < fieldCount; i++ )
    {
      int tagSize = BufferCodec.readSerialized(data);
      final int tagId = data.getInt();
      final int blockOffset = data.position();

      switch( tagId )
      {
        case -362022316:
        {
          permanent = BufferCodec.readBoolean( data );
          break;
        }
        case 1663128236:
        {
          sourceKey = ElementKey.createFromData( data );
          break;
        }
        case -2102574608:
        {
          targetKey = ElementKey.createFromData( data );
          break;
        }
        // Tags not handled here are kept via addBlock so they are written back out rather than
        // lost.
        default:
          addBlock(data, tagSize, tagId, startPos);
      }

      readBlock(data, blockOffset, tagSize, tagId);
    }
  
    return startPos + 1;
  }

  @Override
  public int getBodySize( ByteBuffer data )
  {
    final int startPos = super.getBodySize( data );
  
    byte fb = 0;

    final int fbPos = reserveByte( data );

    fb++;
    {
      int fPos = reserveLengthField( data, -362022316 );
      {
        BufferCodec.putBoolean( permanent, data );
      }
      patchLength( data, fPos );
    }

    // The permanence flag is always written and counted; each key adds a block and bumps the count
    // only when set, so the count stored at fbPos ranges from 1 to 3.
    if( sourceKey != null )
    {
      fb++;
      int fPos = reserveLengthField( data, 1663128236 );
      {
        sourceKey.toBytes( data );
      }
      patchLength( data, fPos );
    }

    if( targetKey != null )
    {
      fb++;
      int fPos = reserveLengthField( data, -2102574608 );
      {
        targetKey.toBytes( data );
      }
      patchLength( data, fPos );
    }

    writeBlocks(data, fb, fbPos, startPos);

    return startPos + 1;
  }
}
