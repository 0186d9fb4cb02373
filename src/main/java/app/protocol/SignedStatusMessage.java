/*
 * Status message of type 72, signed with the signature of the directory's anchor element rather
 * than that of the current user's owner. Construction can fail: the constructor declares
 * exceptions for an undecryptable element, a missing clearance anchor and a null key, and lets
 * them propagate from the anchor lookup. Like the other typed messages, it writes an empty segment
 * list and passes the segments it reads to addBlock and readBlock.
 */
package app.protocol;

import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import meta.element.MetaElement;

import java.nio.ByteBuffer;

public class SignedStatusMessage extends TypedSignedMessage
{
	public SignedStatusMessage( final MetaElement directory )
	    throws ElementUndecryptableException,
		    NoClearanceAnchorElementException,
		    NullKeyElementException
	{
		super( directory.getAnchorOrThrow( ).getSignature( ) );
	}

	@Override
	public short getType( )
	{
		return 72;
	}

	public SignedStatusMessage( )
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
