/*
 * Strategy that turns received data blocks and answered probes into the reply for the peer, and
 * produces jump messages for seeks and for finishing; a null return means nothing is sent.
 */
package app.transfer2;

import net.peer.PeerRefMessage;
import net.stream.message.DataMessage;
import net.stream.message.JumpMessage;
import net.stream.message.ProbeMessage;
import transfer2.PeerRef;

public interface ChunkRequestTracker
{
	JumpMessage finish( );

	PeerRefMessage onBlockReceived( DataMessage dataMsg );

	PeerRefMessage onRequestAnswered( ProbeMessage probeMessage );

	JumpMessage seekTo( int myStartChunk );

	boolean isComplete( );

	PeerRef getSource( );
}
