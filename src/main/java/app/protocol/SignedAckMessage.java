/*
 * Acknowledgement message of type 75, built directly on SignedMessage around a given signature. It
 * adds its own serialized layer with no segments: writing puts a zero count byte after the
 * inherited layers, and reading hands every segment it finds to addBlock and readBlock.
 */
package app.protocol;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class SignedAckMessage extends SignedMessage
{
	public SignedAckMessage( final AbstractSignedMessage signature )
	{
		super( signature );
		// Checked only when assertions are enabled, and only after super has stored the value.
		assert signature != null;
	}

	@Override
	public short getType( )
	{
		return 75;
	}

	public SignedAckMessage( )
	{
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
