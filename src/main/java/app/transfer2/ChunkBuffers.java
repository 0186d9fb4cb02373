/*
 * Gathers the blocks of one transfer by block number and releases them in order, in windows of up
 * to 64 blocks. putBlock stores a slice of each block, and every block except the last must hold
 * 1024 bytes. isWindowReady checks the slots starting at windowStart. drainWindow then moves the
 * contiguous filled run out, clearing those slots and advancing windowStart. drainWindow stops at
 * the first empty slot, so without a readiness check it may return fewer blocks, with null entries
 * trailing.
 */
package app.transfer2;

import net.stream.message.DataMessage;

import java.nio.ByteBuffer;

public class ChunkBuffers
{
	private final int	blocksPerWindow	= 128 / 2;
	private ByteBuffer[]	buffers;
	private int				totalLen;
	private int				windowStart		= 0;

	public ChunkBuffers( final int totalLen )
	{
		this.totalLen = totalLen;
		buffers = new ByteBuffer[ DataMessage.blockCount( this.totalLen ) ];
	}

	public void putBlock( final int blockNum, final ByteBuffer data )
	{
		assert( data != null );
		assert blockNum >= 0 : blockNum;
		assert blockNum < buffers.length : blockNum + ", " + buffers.length;
		assert ( blockNum == buffers.length - 1 ) || data.remaining( ) == 1024;
		buffers[ blockNum ] = data.slice( );
	}

	public boolean isWindowReady( )
	{
		if ( windowStart == buffers.length )
		{
			return false;
		}
		// Near the end the window shrinks: with 100 blocks, the second window covers 64..99, so 36
		// filled slots are enough.
		for ( int i = windowStart; i < Math.min( buffers.length, windowStart + blocksPerWindow ); i++ )
		{
			if ( buffers[ i ] == null )
			{
				return false;
			}
		}
		return true;
	}

	public ByteBuffer[] drainWindow( )
	{
		final ByteBuffer[] window = new ByteBuffer[ blocksPerWindow ];
		int idx = 0;
		while ( ( windowStart < buffers.length ) && ( idx < window.length ) && ( buffers[ windowStart ] != null ) )
		{
			window[ idx ] = buffers[ windowStart ];
			buffers[ windowStart ] = null;
			windowStart++;
			idx++;
		}
		return window;
	}

	public int getTotalLength( )
	{
		return totalLen;
	}

	public int getBlockCount( )
	{
		return buffers.length;
	}
}
