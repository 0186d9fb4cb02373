/*
 * Message of type 73 that carries the key of the directory's anchor and is signed with the owner
 * signature of the directory's current user. Its layout matches ElementKeyMessage but uses its own
 * tag value for the key segment. getSizeHint parses exactly the segment list that getBodySize
 * writes after the inherited layers.
 */
package app.protocol;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;

import java.nio.ByteBuffer;

public class SignedKeyMessage extends TypedSignedMessage
{
	private static final int	SERIAL_TAG_elementKey	= 379420417;

	private ElementKey		elementKey;

	public SignedKeyMessage( final MetaElement directory )
	{
		super( directory.getCurrentUser( ).getOwner( ).getSignature( ) );
		this.elementKey = directory.getAnchor( ).getKey( );
	}

	@Override
	public short getType( )
	{
		return 73;
	}

	public SignedKeyMessage( )
	{
	}

	@Override
	public int getSizeHint( final ByteBuffer buffer )
	{
		int size = super.getSizeHint( buffer );
		final byte segCount = buffer.get( );
		for ( byte i = 0; i < segCount; ++i )
		{
			final int blockType = BufferCodec.readSerialized( buffer );
			final int tag = buffer.getInt( );
			final int position = buffer.position( );
			switch ( tag )
			{
			case SERIAL_TAG_elementKey:
				elementKey = ElementKey.createFromData( buffer );
				break;
			default:
				addBlock( buffer, blockType, tag, size );
				break;
			}
			readBlock( buffer, position, blockType, tag );
		}
		return size + 1;
	}

	@Override
	public int getBodySize( final ByteBuffer buffer )
	{
		int size = super.getBodySize( buffer );
		int segCount = 0;
		// The count byte is reserved before the key is written, because the number of segments is
		// known only afterwards; writeBlocks receives its position together with the final count.
		final int scPos = reserveByte( buffer );
		if ( elementKey != null )
		{
			segCount++;
			final int position = reserveLengthField( buffer, SERIAL_TAG_elementKey );
			elementKey.toBytes( buffer );
			patchLength( buffer, position );
		}
		writeBlocks( buffer, (byte) segCount, scPos, size );
		return size + 1;
	}
}
