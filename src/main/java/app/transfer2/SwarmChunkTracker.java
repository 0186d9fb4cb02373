/*
 * Tracks received chunks for a download whose peer may hold only part of the data, and counts
 * chunks present in the peer's availability map as held. chunkSet has one extra bit, at index len,
 * that latches completion. When firstMissing reaches the end, checkCompletion looks back from
 * chunk 0 and jumps to any earlier gap; only when none remains is the download complete. Every
 * reply is an ExtendedJumpMessage carrying chunkSet and firstMissing.
 */
package app.transfer2;

import com.lanladex.common.data.BitArray;
import net.stream.message.DataMessage;
import net.stream.message.ExtendedJumpMessage;
import net.stream.message.JumpMessage;
import net.stream.message.ProbeMessage;
import net.stream.message.TimedMessage;
import transfer2.PeerRef;

public class SwarmChunkTracker implements ChunkRequestTracker
{
	private int				len;
	private PeerRef			source;
	private BitArray		chunkSet;
	private BitArray		peerChunkSet;
	private int				firstMissing;
	private int				retryCountdown	= 0;
	private boolean			inSeekMode;
	private int				startIndex;

	public SwarmChunkTracker( final PeerRef source, final int len, final BitArray availability, final BitArray readyMap, final int startIndex )
	{
		this.source = source;
		this.len = len;
		this.startIndex = startIndex;
		// A null availability map stays null, which advanceContiguous checks for; only the EMPTY
		// marker is replaced by a fresh map.
		peerChunkSet = BitArray.EMPTY == availability ? new BitArray( len ) : availability;
		if ( ( readyMap == null ) || ( BitArray.EMPTY == readyMap ) )
		{
			chunkSet = new BitArray( len + 1 );
		}
		else
		{
			// grow is applied to the clone, not to the caller's map.
			chunkSet = readyMap.clone( );
			chunkSet.grow( );
		}
		assert( chunkSet.size( ) == len + 1 );
		firstMissing = startIndex;
		inSeekMode = startIndex > 0;
		advanceContiguous( );
	}

	public JumpMessage finish( )
	{
		markCompleted( );
		firstMissing = len;
		inSeekMode = true;
		if ( source == null )
		{
			return null;
		}
		else
		{
			return new JumpMessage( source, firstMissing );
		}
	}

	public ExtendedJumpMessage onBlockReceived( final DataMessage dataMessage )
	{
		if ( ( source == null ) && dataMessage.hasAddress( ) )
		{
			source = dataMessage.getAddress( );
		}
		final int dataNum = dataMessage.getNumber( );
		if ( ( dataNum < 0 ) || ( dataNum >= len ) )
		{
			return null;
		}
		retryCountdown--;
		chunkSet.set( dataNum );
		// Seek mode ends once the chunk at firstMissing is present; only checkCompletion, seekTo
		// or finish turn it back on.
		inSeekMode = inSeekMode && !chunkSet.isSet( firstMissing );
		advanceContiguous( );
		checkCompletion( );
		if ( dataMessage.isDone( ) )
		{
			return createRequest( dataMessage, dataNum );
		}
		final int lastInGroup = Math.min( dataNum | 7, len - 1 );
		if ( chunkSet.isSet( lastInGroup ) ) // last block of this group of eight is present
		{
			return createRequest( dataMessage, dataNum );
		}
		else if ( ( chunkSet.hasUnsetInRange( firstMissing, dataNum ) || inSeekMode || !isComplete( ) ) && ( retryCountdown < 0 ) )
		{
			// While the download is incomplete this condition always holds, so a reply goes out
			// every fifth block even when there is no gap.
			retryCountdown = 4;
			return createRequest( dataMessage, dataNum );
		}
		return null;
	}

	private void checkCompletion( )
	{
		if ( ( firstMissing == len ) && !isComplete( ) )
		{
			// The completion bit at len is still unset here, so a result of len means chunks
			// 0..len-1 are all held. With len 8 and only chunk 3 missing, the result is 3 and the
			// tracker jumps back there.
			final int earlierMissing = chunkSet.firstUnsetFrom( 0 );
			if ( earlierMissing == len )
			{
				markCompleted( );
			}
			else if ( earlierMissing >= 0 )
			{
				firstMissing = earlierMissing;
				inSeekMode = true;
			}
			else
			{
				assert( isComplete( ) );
			}
		}
	}

	private ExtendedJumpMessage createRequest( final TimedMessage forMessage, final int chunkNum )
	{
		if ( source == null )
		{
			return null;
		}
		else
		{
			return new ExtendedJumpMessage( forMessage, source, chunkSet, chunkNum, firstMissing );
		}
	}

	private void advanceContiguous( )
	{
		while ( ( firstMissing < len ) && chunkSet.isSet( firstMissing ) )
		{
			firstMissing++;
		}
		// Chunks the peer holds are marked as held. This second loop does not return to the first,
		// so a locally held chunk right after a run of peer-held chunks halts the advance until
		// the next call.
		if ( peerChunkSet != null )
		{
			while ( ( firstMissing < len ) && peerChunkSet.isSet( firstMissing ) )
			{
				chunkSet.set( firstMissing );
				firstMissing++;
			}
		}
	}

	public ExtendedJumpMessage onRequestAnswered( final ProbeMessage probeMessage )
	{
		checkCompletion( );
		return createRequest( probeMessage, len );
	}

	public JumpMessage seekTo( final int myStartChunk )
	{
		startIndex = myStartChunk;
		final int newFirstMissing = chunkSet.firstUnsetFrom( myStartChunk );
		if ( newFirstMissing == firstMissing )
		{
			return null;
		}
		// A result of -1 from firstUnsetFrom is mapped to len.
		firstMissing = ( newFirstMissing == -1 ? len : newFirstMissing );
		inSeekMode = true;
		if ( source == null )
		{
			return null;
		}
		else
		{
			return new JumpMessage( source, firstMissing );
		}
	}

	private void markCompleted( )
	{
		chunkSet.set( len );
	}

	public boolean isComplete( )
	{
		return chunkSet.isSet( len );
	}

	public PeerRef getSource( )
	{
		return source;
	}
}
