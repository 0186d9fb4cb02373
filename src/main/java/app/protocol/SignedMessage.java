/*
 * Abstract base for the signed messages. It holds an AbstractSignedMessage supplied at
 * construction, and the no-argument constructor leaves it null for instances filled by decoding.
 * Its serialization adds one segment list after the SerialObject data: writing emits a zero count
 * byte, and reading hands every segment to addBlock and readBlock. Subclasses call these methods
 * first and then append their own list, so each class level contributes one count-prefixed list,
 * in inheritance order.
 */
package app.protocol;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public abstract class SignedMessage extends SerialObject
{
	private AbstractSignedMessage	signature;

	public SignedMessage( final AbstractSignedMessage signature )
	{
		this.signature = signature;
	}

	public SignedMessage( )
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

	public AbstractSignedMessage getSignature( )
	{
		return signature;
	}
}
