/*
 * Request message of type 70 that wraps a signature supplied by the caller. It extends
 * SignedMessage directly, so it has one fewer empty layer than the TypedSignedMessage subclasses.
 * Its own segment list is empty when written, and segments found when reading are passed to
 * addBlock and readBlock.
 */
package app.protocol;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class SignedRequestMessage extends SignedMessage
{
	public SignedRequestMessage( final AbstractSignedMessage signature )
	{
		// No null check here, unlike SignedAckMessage; a null signature is stored as given.
		super( signature );
	}

	public SignedRequestMessage( )
	{
	}

	@Override
	public short getType( )
	{
		return 70;
	}

	@Override
	public int getSizeHint( final ByteBuffer buffer )
	{
		int segmentSize = super.getSizeHint( buffer );
		final byte segCount = buffer.get( );
		for ( byte i = 0; i < segCount; ++i )
		{
			final int blockType = BufferCodec.readSerialized( buffer );
			final int tag = buffer.getInt( );
			final int position = buffer.position( );
			addBlock( buffer, blockType, tag, segmentSize );
			readBlock( buffer, position, blockType, tag );
		}
		return segmentSize + 1;
	}

	@Override
	public int getBodySize( final ByteBuffer buffer )
	{
		final int segmentSize = super.getBodySize( buffer );
		final byte segCount = 0;
		final int scPos = reserveByte( buffer );
		writeBlocks( buffer, segCount, scPos, segmentSize );
		return segmentSize + 1;
	}
}
