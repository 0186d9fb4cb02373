/*
 * Holds one access entry for an element: the link key and key from a page index, the write scope
 * that the parent group's key tree holds for that element key, and the symmetric key resolved from
 * the page index with the element's signing key. getBodySize writes each non-null field as a block
 * that carries an int tag and a length patched in after the body is written. getSizeHint reads
 * those blocks back by tag and passes any unknown tag to addBlock.
 */
package app.access2;

import cipher.SymmetricKey;
import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.security.exception.KeyVersionException;
import com.lanladex.common.tools.BufferCodec;
import app.element.GroupElement;

import java.nio.ByteBuffer;
import java.util.Objects;

public class ElementAccessRecord extends SerialObject
{
	private ElementKey parentKey;
	private ElementKey key;
	private EWriteAccessScope writeScope;
	private SymmetricKey data;
	
	/**
	 * A KeyVersionException from any of the lookups is rethrown unchecked as
	 * ApplicationRuntimeException.
	 */
	public ElementAccessRecord(GroupElement element, app.access2.GroupElement parentGroup, PageIndex pageIndex)
	{
		super();
		try {
			parentKey = pageIndex.getLinkKey();
			key = pageIndex.getKey();
			writeScope = parentGroup.getKeyTree().getMember(pageIndex.getElementKey()).getWriteScope();
			data = pageIndex.resolveEntry(element.getSigningKey());

		} catch (KeyVersionException e) {
			throw new ApplicationRuntimeException(e);
		}
	}
	public ElementKey getParentKey()
	{
		return parentKey;
	}
	public ElementKey getKey()
	{
		return key;
	}
	public SymmetricKey getData()
	{
		return data;
	}
	public EWriteAccessScope getWriteScope()
	{
		return writeScope;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof ElementAccessRecord && sameAs((ElementAccessRecord)obj);
	}
	/**
	 * Write scopes are compared by identity and the other fields by equals, so two null fields
	 * count as equal.
	 */
	public boolean sameAs(ElementAccessRecord record)
	{
		if(Objects.equals(record.parentKey, parentKey) &&
		   Objects.equals(record.key, key) &&
		   record.writeScope == writeScope &&
		   Objects.equals(record.data, data))
			return true;
		else
			return false;
	}
	@Override
	public short getType()
	{
		return 312;
	}
	/**
	 * Leaves every field null until getSizeHint fills them from a buffer.
	 */
	public ElementAccessRecord()
	{ }
	@Override
	public int getSizeHint(ByteBuffer source)
	{
		int size = super.getSizeHint(source);
		// The block count is one byte, matching the byte that getBodySize reserves.
		byte nroBlocks = source.get();
		for( int i = 0 ; i < nroBlocks ; ++i ) {
			int bodyLenght = BufferCodec.readLength(source);
			int blockType = source.getInt();
			// The body start is saved before the field reader moves the position, then passed with
			// the body length to readBlock.
			int pos = source.position();
			// Tags must match those written in getBodySize, so a block tagged 203842410 fills key.
			switch( blockType ) {
				case -1048480121: // data
					data = SymmetricKey.readKey(source);
					break;
				case 1014002258: // writeScope
					writeScope = EWriteAccessScope.createFromData(source);
					break;
				case 506342240: // parentKey
					parentKey = ElementKey.createFromData(source);
					break;
				case 203842410: // key
					key = ElementKey.createFromData(source);
					break;
				default:
					addBlock(source, bodyLenght, blockType, size);
					break;
			}
			readBlock(source, pos , bodyLenght, blockType );

		}
		// The added 1 counts the block-count byte.
		return size+1;
	}

	@Override
	public int getBodySize(ByteBuffer source)
	{
		int size = super.getBodySize(source);
		byte nroBlocks = 0;
		int pos;
		int blockPos;
		// The count byte is reserved now and filled by writeBlocks once nroBlocks is known.
		pos = reserveByte(source);
		// A null field writes no block, so reading it back leaves that field null.
		if( data != null )
		{
			nroBlocks++;
			blockPos = reserveLengthField(source, -1048480121);
			data.toBytes(source);
			patchLength(source, blockPos);
		}
		if( writeScope != null )
		{
			nroBlocks++;
			blockPos = reserveLengthField(source, 1014002258);
			writeScope.toBytes(source);
			patchLength(source, blockPos);
		}
		if( parentKey != null )
		{
			nroBlocks++;
			blockPos = reserveLengthField(source, 506342240);
			parentKey.toBytes(source);
			patchLength(source, blockPos);
		}
		if( key != null )
		{
			nroBlocks++;
			blockPos = reserveLengthField(source, 203842410);
			key.toBytes(source);
			patchLength(source, blockPos);
		}
		writeBlocks(source, nroBlocks, pos, size);
		return size+1;
	}
	
}
