/*
 * A serializable purchase of storage: it records what was bought, when, for how long and at what
 * price, and answers whether it is still valid, what kind it is and how many bytes it grants.
 * Quota filters its purchases by isValid and getKind and sums getStorageAmount per kind. Fields
 * are read back by tag id in any order, while getBodySize writes a reserved count byte followed by
 * one length-prefixed block per present field; unknown tags are preserved through addBlock and
 * writeBlocks.
 */
package com.lanladex.domain.identity.users;

import com.lanladex.common.domain.ECodeFamily;
import com.lanladex.common.domain.ECurrency;
import com.lanladex.common.domain.EStorageAmount;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.StorageSize;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.domain.meta.elements.structure.fields.CampusNewsSource;
import paypal.PaypalTransactionId;

import java.nio.ByteBuffer;

public class Purchase extends SerialObject
{
  /**
   * Kind codes compared by Quota; BonusPurchase returns KIND_BONUS for permanent bonuses.
   */
  static final byte KIND_TEMPORARY = 1;
  static final byte KIND_PERMANENT = 2;
  static final byte KIND_BONUS     = 3;

  private ECurrency       currency;
  private EStorageAmount  storageAmount;
  private StorageSize     storageOverride;
  private PaypalTransactionId details;
  private int             paidCents;
  private String          promo;              //promotion field
  
  private ECodeFamily codeFamily;
  private long        purchaseTime;  //date the purchase was made
  private long        startTime;
  private EPeriod     period;
  private String      reference;
  
  
  public CampusNewsSource getPromoField()
  {
    // Promo codes match case-insensitively; an unknown code and no promo both give null.
    if( promo != null )
    { 
      if( promo.equalsIgnoreCase( "studisurf" ) )
        return new CampusNewsSource( 1 );
      if( promo.equalsIgnoreCase( "nzzcampus" ) )
        return new CampusNewsSource( 2 );
    }
    
    return null;
  }
  
  public byte getKind()
  {
    // Any positive paid amount makes the purchase permanent; zero or a negative amount makes it
    // temporary.
    return paidCents > 0 ? KIND_PERMANENT : KIND_TEMPORARY;
  }
  
  public boolean isValid( long date )
  {
    // Valid strictly before expiry: purchaseTime 1000 with a 500 ms period is valid at 1499 and
    // not at 1500.
    return( purchaseTime + period.getMillis() > date );
  }
  
  public int getPaidAmount()
  {
    return paidCents;
  }
  
  public long getStorageAmount( boolean cause )
  {
    // An explicit storage override takes precedence over the storage amount; the flag plays no
    // part here and only BonusPurchase uses it.
    return storageOverride != null ? storageOverride.getStorage() : storageAmount.getStorage();
  }

  @Override
  public short getType()
  {
    return 313;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    // paidCents / 100 is integer division, so 1999 cents prints as 19.
    sb.append( "Purchase of " ).append( storageAmount ).append( " on " ).append( FormatUtils.formatTime( purchaseTime ) ).append( ", paid: " ).append( paidCents / 100 ).append( " " ).append( currency ).append( ", Promo: " ).append( promo );
    return sb.toString();
  }
  
  @Override
  public int getSizeHint(ByteBuffer data)
  {
    // The superclass consumes its own blocks first; this object's blocks follow.
    final int startPos = super.getSizeHint( data );
    
    byte fieldCount = data.get();
    
    for( int i = 0; i < fieldCount; i++ )
    {
      int tagSize = BufferCodec.readSerialized(data);
      final int tagId = data.getInt();
      final int blockOffset = data.position();

      switch( tagId )
      {
        case -2129778896:
        {
          purchaseTime = BufferCodec.readLong( data );
          break;
        }

        case -1540873516:
        {
          startTime = BufferCodec.readLong( data );
          break;
        }

        case -858065593:
        {
          reference = BufferCodec.readUtf16String( data );
          break;
        }

        case 1385330542:
        {
          details = (PaypalTransactionId) ObjectSerializer.INSTANCE.getSerializationManager().readFrom( data );
          break;
        }

        case -1691010977:
        {
          paidCents = BufferCodec.readIntValue( data );
          break;
        }

        case -1884274053:
        {
          storageAmount = EStorageAmount.createFromData( data );
          break;
        }

        case 575402001:
        {
          currency = ECurrency.createFromData( data );
          break;
        }

        case -800666724:
        {
          promo = BufferCodec.readUtf16String( data );
          break;
        }

        case -991726143:
        {
          period = EPeriod.createFromData( data );
          break;
        }

        case 1186231987:
        {
          storageOverride = StorageSize.read( data );
          break;
        }

        case -394910831:
        {
          codeFamily = ECodeFamily.createFromData( data );
          break;
        }
        default:
          // An unknown tag is stored as a raw block so writeBlocks emits it again.
          addBlock(data, tagSize, tagId, startPos);
      }

      // Called for every field, known or not, with the block start and its declared size.
      readBlock(data, blockOffset, tagSize, tagId);
    }
  
    return startPos + 1;
  }

  @Override
  public int getBodySize(ByteBuffer data)
  {
    final int startPos = super.getBodySize( data );

    byte fb = 0;

    final int fbPos = reserveByte( data );

    if( codeFamily != null )
    {
      fb++;
      final int fPos = reserveLengthField( data, -394910831 );
      codeFamily.toBytes( data );
      patchLength(data, fPos);
    }
    if( currency != null )
    {
      fb++;
      final int fPos = reserveLengthField( data, 575402001 );
      currency.toBytes( data );
      patchLength(data, fPos);
    }
    // paidCents, startTime and purchaseTime are always written, every other field only when
    // non-null, and fb counts exactly the blocks written so the reader's loop matches.
    fb++;
    {
      final int fPos = reserveLengthField( data, -1691010977 );
      BufferCodec.putInt( paidCents, data );
      patchLength(data, fPos);
    }
    if( reference != null )
    {
      fb++;
      final int fPos = reserveLengthField( data, -858065593 );
      BufferCodec.writeUtf16String( reference, data );
      patchLength(data, fPos);
    }
    fb++;
    {
      final int fPos = reserveLengthField( data, -1540873516 );
      BufferCodec.putLong( startTime, data );
      patchLength(data, fPos);
    }
    if( details != null )
    {
      fb++;
      final int fPos = reserveLengthField( data, 1385330542 );
      details.toBytes( data );
      patchLength(data, fPos);
    }
    if( period != null )
    {
      fb++;
      final int fPos = reserveLengthField( data, -991726143 );
      period.toBytes( data );
      patchLength(data, fPos);
    }
    if( promo != null )
    {
      fb++;
      final int fPos = reserveLengthField( data, -800666724 );
      BufferCodec.writeUtf16String( promo, data );
      patchLength(data, fPos);
    }
    fb++;
    {
      final int fPos = reserveLengthField( data, -2129778896 );
      BufferCodec.putLong( purchaseTime, data );
      patchLength(data, fPos);
    }
    if( storageAmount != null )
    {
      fb++;
      final int fPos = reserveLengthField( data, -1884274053 );
      storageAmount.toBytes( data );
      patchLength(data, fPos);
    }
    if( storageOverride != null )
    {
      fb++;
      final int fPos = reserveLengthField( data, 1186231987 );
      storageOverride.toBytes( data );
      patchLength(data, fPos);
    }

    // Writes the final count into the reserved byte and appends the preserved unknown blocks.
    writeBlocks(data, fb, fbPos, startPos);

    return startPos + 1;
  }
  
}
