/*
 * Runs the receiving side of one chunk download from a single peer. Data blocks and probes arrive
 * through onBlockMessage and onRequestMessage. Each data payload goes to the session first. The
 * tracker chosen in the constructor then turns the event into an optional reply, which sendBlock
 * delivers with the writer's current delay attached. The first integrity or data failure aborts
 * the download and keeps its message, and every later incoming message is answered with that text
 * instead.
 */
package app.transfer2;

import app.net.address.Address;
import app.session2.NewAddressMessage;
import app.throttle.Reservation;
import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.IntegrityCheckFailedException;
import com.lanladex.common.security.exception.InvalidCertificateAddressException;
import com.lanladex.data.dht.DhtListener;
import com.lanladex.data.dht.InvalidDataException;
import com.lanladex.data.dht.RequestCallback;
import net.proxy.ChannelCallback;
import net.peer.PeerRefMessage;
import net.stream.message.ArrivalMessage;
import net.stream.message.DataMessage;
import net.stream.message.JumpMessage;
import net.stream.message.ProbeMessage;
import net.stream.message.TextMessage;
import protocol.Channel2;
import protocol.Dispatcher;
import protocol.Listener;
import transfer2.BufferedSequenceNumber;
import transfer2.PeerRef;

public class ChunkDownload implements ChannelCallback, ChunkTransferListener, RequestCallback
{
	protected ChunkRequestTracker		tracker;
	protected BufferedSequenceNumber	owner;
	protected Address					peer;
	protected DhtListener				session;
	private Channel2					sender;
	private Listener					listener;
	protected Reservation				writer;
	private TransferRateMeter			rateMeter	= new TransferRateMeter( );
	private String						errorMessage;
	private int							timeout;
	boolean								started		= false;
	private boolean						disposed	= false;

	public ChunkDownload( final Dispatcher dispatcher, final DhtListener session, final Address peer, final BufferedSequenceNumber sequence, final PeerRef source, final int chunkLen, final Reservation writer,
			final BitArray availability, final BitArray readyMap, final int myStartChunk, final int readyValue, final int timeout )
	{
		this.peer = peer;
		this.writer = writer;
		this.session = session;
		owner = sequence;
		this.session.accept( this );
		this.timeout = timeout;
		listener = dispatcher;
		final int actualChunkLen = session.getWindow( chunkLen );
		sender = dispatcher.getChannel( );
		// A readyValue of 1 selects in-order tracking from the start chunk; any other value
		// selects the swarm tracker, which also uses the peer's availability map.
		if ( readyValue == 1 )
		{
			tracker = new SequentialChunkTracker( source, actualChunkLen, readyMap, myStartChunk );
		}
		else
		{
			tracker = new SwarmChunkTracker( source, actualChunkLen, availability, readyMap, myStartChunk );
		}
	}

	public void onChannel( final net.proxy.Dispatcher channel )
	{
		listener = channel;
	}

	public void request( final int lastMissing )
	{
		// The tracker returns null when the seek does not move its first missing chunk or no
		// source is known yet, and then nothing is sent.
		final JumpMessage seekMessage = tracker.seekTo( lastMissing );
		if ( seekMessage != null )
		{
			listener.deliverFlagged( peer, seekMessage, false );
		}
	}

	private boolean checkError( final Address address )
	{
		if ( errorMessage == null )
		{
			return true;
		}
		else
		{
			// The error text goes to the message's sender, not to this download's peer.
			listener.deliverFlagged( address, new TextMessage( errorMessage, tracker.getSource( ) ), false );
			return false;
		}
	}

	private int	receivedCount;

	public void onBlockMessage( final DataMessage dataMessage, final Address address )
	{
		receivedCount++;
		if ( dataMessage.hasReceipt( ) )
		{
			sender.setVersion( (short) dataMessage.getReceiptValue( ) );
		}
		if ( !started )
		{
			rateMeter.startTiming( );
			started = true;
		}
		// Tick and byte count are recorded before the error check, so even messages answered with
		// the error text count toward the rate.
		writer.onSequence( dataMessage.getTick( ) );
		rateMeter.onBytesReceived( dataMessage.getPayload( ).remaining( ) );
		if ( checkError( address ) )
		{
			try
			{
				// The session handles the payload before the tracker marks the block, so a block
				// that the session rejects by throwing is never recorded as received.
				session.onMessage( address, dataMessage.getNumber( ), dataMessage.getPayload( ) );
				final PeerRefMessage response = tracker.onBlockReceived( dataMessage );
				if ( tracker.isComplete( ) )
				{
					// Completion disposes and checks integrity before the final reply is sent. If
					// checkIntegrity throws, the download is already disposed, so abortWithError
					// skips the session reset and only the error text is kept.
					notifyCompleted( );
				}
				sendBlock( response, address );
			}
			catch ( final IntegrityCheckFailedException e )
			{
				abortWithError( );
				// Once errorMessage is set, checkError causes every later message to be answered
				// with this text rather than processed.
				errorMessage = e.getMessage( );
			}
			catch ( final InvalidDataException e )
			{
				if ( e.getCause( ) instanceof InvalidCertificateAddressException )
				{
					// A certificate address failure also sends the sender a NewAddressMessage
					// carrying its address before the abort.
					final NewAddressMessage newAddr = new NewAddressMessage( address );
					listener.send( address, newAddr );
				}
				abortWithError( );
				errorMessage = e.getMessage( );
			}
		}
	}

	public void onRequestMessage( final ProbeMessage probeMessage, final Address address )
	{
		writer.onSequence( probeMessage.getTick( ) );
		if ( checkError( address ) )
		{
			sendBlock( tracker.onRequestAnswered( probeMessage ), address );
		}
	}

	private void sendBlock( final PeerRefMessage block, final Address peer )
	{
		assert( errorMessage == null );
		if ( block != null )
		{
			final int r = writer.getDelay( );
			// only arrival messages carry the rate; a jump message has no field for it
			if ( block instanceof ArrivalMessage )
				( ( ArrivalMessage ) block ).setRate( r );
			rateMeter.recordDesired( r );
			listener.deliverFlagged( peer, block, false );
		}
	}

	protected synchronized void notifyCompleted( ) throws IntegrityCheckFailedException
	{
		if ( !disposed )
		{
			// The overall rate is measured from the first block received.
			rateMeter.updateRate( );
			dispose( );
			session.checkIntegrity( );
		}
	}

	private void dispose( )
	{
		writer.dispose( );
		disposed = true;
	}

	private void abortWithError( )
	{
		abort( -1 );
	}

	public synchronized void abort( final int code )
	{
		if ( !disposed )
		{
			dispose( );
			session.reset( );
		}
	}

	public boolean isStarted( )
	{
		return started;
	}

	public void setQuality( final int quality )
	{
		writer.dispose( );
	}

	public boolean isSameAs( final Address address )
	{
		return peer.isSameAs( address );
	}

	public synchronized void end( )
	{
		// Unlike abort, end disposes without checking the flag. It then sends the tracker's final
		// jump, which both trackers point at chunk index len.
		dispose( );
		final JumpMessage jumpMessage = tracker.finish( );
		if ( jumpMessage != null )
		{
			listener.deliverFlagged( peer, jumpMessage, false );
		}
	}

	public int getRate( )
	{
		return writer.getDelay( );
	}

	public int getIndex( )
	{
		// A started download reports a fixed 20000; before the first block it reports the
		// configured timeout.
		return isStarted( ) ? 20000 : timeout;
	}

	public void finish( )
	{
		session.finish( );
	}
}
