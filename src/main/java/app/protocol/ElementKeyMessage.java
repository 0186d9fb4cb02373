/*
 * Message of type 77 that carries one ElementKey and is signed with the owner signature of the
 * directory's current user. Its serialized form adds one segment list after the inherited layers:
 * a count byte, then for each segment a block type, an int tag and the data. getSizeHint parses
 * exactly what getBodySize writes, so the two must change together.
 */
package app.protocol;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.tools.BufferCodec;
import meta.element.MetaElement;

import java.nio.ByteBuffer;

public class ElementKeyMessage extends TypedSignedMessage
{
	private static final int	SERIAL_TAG_elementKey	= -80572657;

	private ElementKey		elementKey;

	public ElementKeyMessage( final MetaElement directory, final ElementKey elementKey )
	{
		super( directory.getCurrentUser().getOwner().getSignature() );
		this.elementKey = elementKey;
	}

	@Override
	public short getType( )
	{
		return 77;
	}

	public ElementKeyMessage( )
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
			// A segment with the key tag fills elementKey from the buffer; any other tag goes to
			// addBlock, and readBlock is then called for either, with the position just after the
			// tag.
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
		final int scPos = reserveByte( buffer );
		// A null key writes a count of zero and no segment, so the decoded message also has a null
		// key.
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
