/*
 * Accounts for a user's storage: capacity comes from a base quota, given quota, friend-earned
 * bytes, per-node earnings and valid purchases, and usage from content and list bytes. Purchases
 * are split by kind, with temporary ones added to the given quota, bonus ones to friend capacity
 * and permanent ones to purchased capacity, so getTotalCapacity counts each kind once. The binary
 * form starts with a type byte, 1 without purchases and 2 with them, followed by the revision,
 * five longs, the EarnedByNode block and, for type 2, a short count and each purchase.
 */
package com.lanladex.domain.identity.users;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.data.ClockSync;
import com.lanladex.common.tools.FormatUtils;
import com.lanladex.domain.meta.elements.structure.fields.CampusNewsSource;

import app.serializers.ByteSerializable;

import java.nio.ByteBuffer;

public class Quota implements ByteSerializable
{
  private int          revision;
  private long         baseQuota;
  private long         givenQuota;
  private long         friendEarned;
  private long         contentUse;
  private long         listUse;
  private EarnedByNode earned;
  private Purchase[]   purchases;
  
  
  /**
   * Purchases stay null, so every purchase sum is 0.
   */
  public Quota( long baseQuota )
  {
    this.baseQuota = baseQuota;
    earned = new EarnedByNode();
  }
  
  public boolean hasEarnedOrPaid()
  {
    // Node earnings count even without any paid purchase, and a paid purchase counts here even if
    // it has expired.
    if( earned.getTotal() > 0 )
      return true;
    if( purchases != null )
    {
      for( Purchase purchase : purchases )
      {
        if( purchase.getPaidAmount() > 0 )
          return true;
      }
    }
    
    return false;
  }

  public long sumStorageByType( byte kind )
  {
    if( purchases == null )
      return 0;

    // Time is read once so every purchase is tested against the same instant.
    final long now = ClockSync.getTimeMillis();
    
    long result = 0;
    
    for( Purchase purchase : purchases )
    {
      // hasEarnedOrPaid is recomputed for each matching purchase; it decides between 512 and 256
      // MiB for a permanent BonusPurchase.
      if( purchase.isValid( now ) && purchase.getKind() == kind )
        result += purchase.getStorageAmount( hasEarnedOrPaid() );
    }
    
    return result;
  }
  
  public long getTotalObtained()
  {
    return sumStorageByType(Purchase.KIND_PERMANENT) + sumStorageByType(Purchase.KIND_TEMPORARY) + sumStorageByType(Purchase.KIND_BONUS);
  }
  
  public long getPurchasedCapacity()
  {
    return sumStorageByType( Purchase.KIND_PERMANENT );
  }

  public long getUsedSpace()
  {
    return contentUse + listUse;
  }
  
  public long getEarnedCapacity()
  {
    return earned.getTotal();
  }
  
  public EarnedByNode getEarned()
  {
    return earned;
  }
  
  public long getGivenQuota()
  { 
    return givenQuota + sumStorageByType(Purchase.KIND_TEMPORARY);
  }
  
  public long getTotalCapacity()
  {
    // Example: base 1 GiB, given 0, one valid non-permanent bonus of 1 GiB, no friend or node
    // earnings and no permanent purchase gives 1 + 1 = 2 GiB.
    return getGivenCapacity() + getFriendCapacity() + getEarned().getTotal() + getPurchasedCapacity();
  }
  
  /** Returns the promo field of the last valid purchase that carries one, or null if none of those was paid while another valid purchase was. */
  public CampusNewsSource getPromoField()
  {
    boolean paid = false;
    boolean unpaid = false;
    CampusNewsSource promo = null;
    
    if( purchases != null )
    {
      for( Purchase purchase : purchases )
      {
        // Each purchase is checked against a fresh clock reading, and a later valid purchase with
        // a promo replaces an earlier one's promo.
        if( purchase.isValid( ClockSync.getTimeMillis() ) )
        {
          if( purchase.getPromoField() != null )
          {
            promo = purchase.getPromoField();
            if( purchase.getPaidAmount() > 0 )
              paid = true;
          }
          else
          {
            if( purchase.getPaidAmount() > 0 )
              unpaid = true;
          }
        }
      }
    }

    // Example: a valid unpaid purchase with a promo and a valid paid one without leave paid false
    // and unpaid true, so the result is null.
    if( paid == false && unpaid == true )
      return null;
    else
      return promo;
  }
  
  public long getFreeSpace()
  {
    return getTotalCapacity() - getUsedSpace();
  }
  
  public void addUsage( long diff, boolean isList )
  {
    if( isList )
    {
      listUse += diff;
      // Usage never goes below zero: listUse 100 with diff -150 ends at 0.
      listUse = Math.max( 0, listUse );
    }
    else
    {
      contentUse += diff;
      contentUse = Math.max( 0, contentUse );
    }
  }
  
  public void setListUse( long usedSpace )
  {
    this.listUse = usedSpace;
  }

  /**
   * Initializes the quota from a UserQuota; without one only the base quota is set.
   * @param quota
   */
  public Quota( UserQuota quota )
  {
    if( quota == null )
    {
      // Both branches fix the base quota at 1 GiB.
      baseQuota = 1024L * 1024 * 1024;
      earned = new EarnedByNode();
    }
    else
    {
      baseQuota = 1024L * 1024 * 1024;
      earned = quota.getEarned();
      // Whatever the given quota holds above the base counts as friend-earned: a given quota of
      // 1.5 GiB yields 512 MiB.
      friendEarned = quota.getGivenQuota() - baseQuota;
      listUse = quota.getUsedSpace();
      contentUse = 0;
    }
  }

  public long getListUse()
  {
    return listUse;
  }
  
  public Quota( ByteBuffer data )
  {
    byte type = data.get();
    // Only types 1 and 2 are understood; type 1 leaves purchases null.
    assert type == 1 || type == 2;
    
    revision = data.getInt();
    baseQuota = data.getLong();
    givenQuota = data.getLong();
    friendEarned = data.getLong();
    contentUse = data.getLong();
    listUse = data.getLong();
    earned = EarnedByNode.read( data );

    if( type == 2 )
    {
      short len = data.getShort();
    
      purchases = new Purchase[len];
      for( int i = 0; i < len; i++ )
        purchases[i] = (Purchase) SerialObject.createFromData( data );
    }
  }
  
  public void toBytes( ByteBuffer data )
  {
    // An empty array still writes type 2 with count 0, which the reader turns back into an empty
    // array.
    data.put( purchases == null ? (byte) 1 : (byte) 2 );
    data.putInt( revision );
    data.putLong( baseQuota );
    data.putLong( givenQuota );
    data.putLong( friendEarned );
    data.putLong( contentUse );
    data.putLong( listUse );
    earned.toBytes( data );
    
    if( purchases != null )
    {
      data.putShort( (short) purchases.length );
      for( Purchase purchase : purchases )
        purchase.toBytes( data );
    }
  }
  
  public static Quota fromBytes( ByteBuffer data )
  {
    return new Quota( data );
  }
  
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append( "Quota: " ).append( FormatUtils.formatBytes( getTotalCapacity() ) ).append( "\n" );
    sb.append( "File Sizes: " ).append( FormatUtils.formatBytes( getUsedSpace() ) ).append( "\n" );
    sb.append( "Base: " ).append( FormatUtils.formatBytes( baseQuota ) ).append( "\n" );
    sb.append( "Friend earned: " ).append( FormatUtils.formatBytes( friendEarned ) ).append( "\n" );
    sb.append( "Node earned: ").append( FormatUtils.formatBytes( earned.getTotal() ) ).append( "\n" );
    sb.append( "Given: " ).append( FormatUtils.formatBytes( givenQuota ) ).append( "\n" );
    sb.append( "Content use: " ).append( FormatUtils.formatBytes( contentUse ) ).append( "\n" );
    sb.append( "List use: " ).append( FormatUtils.formatBytes( listUse ) ).append( "\n" );
    sb.append( "Earned: " ).append( earned ).append( "\n" );
    sb.append( "Obtained: ").append( FormatUtils.formatBytes( getTotalObtained() ) ).append( " in " ).append( purchases == null ? 0 : purchases.length );
    return sb.toString();
  }

  public long getFriendCapacity()
  {
    return friendEarned + sumStorageByType(Purchase.KIND_BONUS);
  }

  public long getGivenCapacity()
  {
    // The base plus the given quota, which already includes valid temporary purchases.
    return baseQuota + getGivenQuota();
  }
}
