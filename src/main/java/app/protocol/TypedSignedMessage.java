/*
 * Abstract layer between SignedMessage and the status, key, query and element-key messages, adding
 * one more segment list after the SignedMessage list. Writing emits a zero count byte, and reading
 * passes every segment to addBlock and readBlock. The no-argument constructor leaves the signature
 * null.
 */
package app.protocol;

import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public abstract class TypedSignedMessage extends SignedMessage
{
	public TypedSignedMessage( final AbstractSignedMessage sig )
	{
		super( sig );
	}

	public TypedSignedMessage( )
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
