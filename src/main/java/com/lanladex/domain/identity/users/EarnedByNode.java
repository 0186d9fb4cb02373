/*
 * Keeps earned amounts per node id in two parallel arrays of equal length and reports their sum.
 * The binary form is a type byte of 1, a varint entry count, then an 8-byte amount and a 4-byte
 * node id per entry; the ByteBuffer constructor, toBytes and getByteLength must all agree on this
 * layout.
 */
package com.lanladex.domain.identity.users;

import com.lanladex.common.data.NodeId;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.common.tools.FormatUtils;

import java.nio.ByteBuffer;

public class EarnedByNode
{
  private long[] amounts;
  private int[]  nodeIds;

  public EarnedByNode()
  {
    amounts = new long[0];
    nodeIds = new int[0];
  }

  public EarnedByNode( long amount )
  {
    // A lone amount is recorded under NodeId.NULL_ID's int value.
    this( NodeId.NULL_ID.toInt(), amount );
  }

  public EarnedByNode( int nodeId, long amount )
  {
    amounts = new long[] { amount };
    nodeIds = new int[] { nodeId };
  }

  public EarnedByNode( ByteBuffer data )
  {
    byte type = data.get();
    // Only version 1 is understood; with assertions off, any other type byte is read as if it were
    // version 1.
    assert type == 1;

    int len = BufferCodec.decodeVarInt( data );

    amounts = new long[ len ];
    nodeIds = new int[ len ];
    for( int i = 0; i < len; i++ )
    {
      amounts[i] = data.getLong();
      nodeIds[i] = data.getInt();
    }
  }

  public long getTotal()
  {
    long total = 0;
    for( long amount : amounts )
    {
      total += amount;
    }
    return total;
  }

  @Override
  public boolean equals( Object o )
  {
    EarnedByNode other = (EarnedByNode)o;
    // Entries are compared pairwise by position, so the same pairs in a different order are not
    // equal.
    if( other.amounts.length == amounts.length )
    {
      for( int i = 0; i < amounts.length; i++ )
      {
        if( amounts[i] != other.amounts[i] || nodeIds[i] != other.nodeIds[i] )
          return false;
      }
      return true;
    }
    return false;
  }

  @Override
  public String toString()
  {
    return new StringBuilder().append( "Earned: ").append( FormatUtils.formatBytes( getTotal() ) ).append( " from " ).append( amounts.length ).append( " different nodes" ).toString();
  }

  public int getByteLength()
  {
    // One type byte, the varint count, and 12 bytes per entry; for 2 entries with a one-byte count
    // that gives 1 + 1 + 24 = 26.
    return 1 + varIntLength( amounts.length ) + amounts.length * ( 8 + 4 );
  }

  private static int varIntLength( int value )
  {
    // The varint width is measured by actually encoding into a scratch buffer, so it always
    // matches what toBytes writes.
    ByteBuffer scratch = ByteBuffer.allocate( 10 );
    BufferCodec.encodeVarInt( scratch, value );
    return scratch.position();
  }
  
  public void toBytes( ByteBuffer data )
  {
    data.put( (byte)1 );
    BufferCodec.encodeVarInt( data, amounts.length );
    for( int i = 0; i < amounts.length; i++ )
    {
      data.putLong( amounts[i] );
      data.putInt( nodeIds[i] );
    }
  }

  public static EarnedByNode read( ByteBuffer data )
  {
    return new EarnedByNode( data );
  }
  
}
