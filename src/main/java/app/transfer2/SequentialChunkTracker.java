/*
 * Tracks which chunks have arrived and keeps firstMissing at the lowest missing chunk from the
 * current seek point, moving forward in order. When started part-way, it runs to the end and then
 * wraps to chunk 0 to fill what lies before. Replies are ArrivalMessages, or ExtendedJumpMessages
 * while a seek is still unconfirmed by the arrival of its target chunk. Completion is latched once
 * firstMissing reaches len.
 */
package app.transfer2;

import com.lanladex.common.data.BitArray;
import net.peer.PeerRefMessage;
import net.stream.message.ArrivalMessage;
import net.stream.message.DataMessage;
import net.stream.message.ExtendedJumpMessage;
import net.stream.message.JumpMessage;
import net.stream.message.ProbeMessage;
import net.stream.message.TimedMessage;
import transfer2.PeerRef;

public class SequentialChunkTracker implements ChunkRequestTracker
{
	private int				len;
	private PeerRef			source;
	private BitArray		chunkSet;
	private int				firstMissing		= 0;
	private int				retryCountdown		= 0;
	private boolean			inSeekMode			= false;
	private boolean			awaitingStart		= true;
	private boolean			completed			= false;

	private int				startIndex;

	public SequentialChunkTracker( final PeerRef source, final int len, final BitArray readyMap, final int startIndex )
	{
		this.source = source;
		this.len = len;
		this.startIndex = startIndex;
		// A supplied map is used as is, so chunks marked here also change the caller's BitArray.
		this.chunkSet = (readyMap == null) || (readyMap == BitArray.EMPTY) ? new BitArray( len ) : readyMap;
		seek( startIndex < 0 ? 0 : startIndex );
	}

	public JumpMessage finish( )
	{
		// Turning off awaitingStart stops seek from wrapping back to 0, so firstMissing stays at
		// len.
		awaitingStart = false;
		return seek( len );
	}

	public PeerRefMessage onBlockReceived( final DataMessage dataMessage )
	{
		if ( ( source == null ) && dataMessage.hasAddress( ) )
		{
			source = dataMessage.getAddress( );
		}
		final int dataNum = dataMessage.getNumber( );
		if ( ( dataNum < 0 ) || ( dataNum >= len ) || ( dataNum >= chunkSet.size( ) ) )
		{
			return null;
		}
		retryCountdown--;
		chunkSet.set( dataNum );
		if ( inSeekMode )
		{
			inSeekMode = ( firstMissing == len ) || ( !chunkSet.isSet( firstMissing ) );
		}
		advanceContiguous( );
		// Example with len 10 and start 6: once chunks 6..9 are in, firstMissing is 10, so seek(0)
		// restarts at the first gap before 6; its jump message is not returned.
		if ( ( firstMissing == len ) && awaitingStart && !completed )
		{
			seek( 0 );
		}
		if ( firstMissing == len )
		{
			markCompleted( );
		}
		if ( dataMessage.isDone( ) )
		{
			return createRequest( dataMessage, dataNum );
		}
		// The group end is dataNum with its low three bits set, capped at the last chunk: block 13
		// gives 15, or 9 when len is 10.
		final int lastInGroup = Math.min( dataNum | 7, len - 1 );
		if ( chunkSet.isSet( lastInGroup ) ) // last block of this group of eight is present
		{
			return createRequest( dataMessage, dataNum );
		}
		else if ( ( chunkSet.hasUnsetInRange( firstMissing, dataNum ) || inSeekMode ) && ( retryCountdown < 0 ) )
		{
			// Otherwise a reply for a gap or a pending seek goes out only every fifth block: the
			// countdown is reset to 4 and each block lowers it, so it next drops below 0 five
			// blocks later.
			retryCountdown = 4;
			return createRequest( dataMessage, dataNum );
		}
		return null;
	}

	private PeerRefMessage createRequest( final TimedMessage forMessage, final int chunkNum )
	{
		if ( source == null )
		{
			return null;
		}
		else
		{
			if ( inSeekMode )
			{
				return new ExtendedJumpMessage( forMessage, source, chunkSet, chunkNum, firstMissing );
			}
			else
			{
				return new ArrivalMessage( forMessage, source, chunkSet, chunkNum );
			}
		}
	}

	private void advanceContiguous( )
	{
		while ( ( firstMissing < len ) && chunkSet.isSet( firstMissing ) )
		{
			firstMissing++;
		}
	}

	public PeerRefMessage onRequestAnswered( final ProbeMessage probeMessage )
	{
		if ( inSeekMode )
		{
			// A probe ends seek mode only once firstMissing has reached len.
			inSeekMode = ( firstMissing != len );
		}
		return createRequest( probeMessage, len - 1 );
	}

	public JumpMessage seekTo( final int myStartChunk )
	{
		startIndex = myStartChunk;
		return seek( myStartChunk );
	}

	private JumpMessage seek( final int myStartChunk )
	{
		assert( myStartChunk >= 0 ) && ( myStartChunk <= len );
		final int oldFirstMissing = firstMissing;
		firstMissing = myStartChunk;
		advanceContiguous( );
		if ( ( firstMissing == len ) && awaitingStart )
		{
			firstMissing = 0;
			advanceContiguous( );
		}
		// Only a move of firstMissing counts as a seek: with firstMissing at 0, seeking to 5 while
		// chunks 5 and 6 are held gives 7 and a JumpMessage to 7.
		inSeekMode = ( oldFirstMissing != firstMissing );
		if ( inSeekMode && ( source != null ) )
		{
			return new JumpMessage( source, firstMissing );
		}
		else
		{
			return null;
		}
	}

	private void markCompleted( )
	{
		completed = true;
	}

	public boolean isComplete( )
	{
		return completed;
	}

	public PeerRef getSource( )
	{
		return source;
	}
}
