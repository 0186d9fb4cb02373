/*
 * Query message of type 74 that holds no data of its own and is signed with the owner signature of
 * the directory's current user. Below TypedSignedMessage it adds a further empty segment list: a
 * zero count byte on writing, while any segments met on reading go to addBlock and readBlock.
 */
package app.protocol;

import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;

import java.nio.ByteBuffer;

public class SignedQueryMessage extends TypedSignedMessage
{
	public SignedQueryMessage( final MetaElement directory )
	{
		// A null current user or owner here throws NullPointerException.
		super( directory.getCurrentUser( ).getOwner( ).getSignature( ) );
	}

	@Override
	public short getType( )
	{
		return 74;
	}

	public SignedQueryMessage( )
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
