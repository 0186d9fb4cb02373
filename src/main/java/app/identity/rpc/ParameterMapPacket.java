/*
 * Serialized element carrying one map from strings to strings, which is written only to the secure
 * buffer. getSizeHint reads a count and that many key and value strings into a new HashMap.
 * getExtraSize writes the count and the pairs back out, and the plain buffer gets zero fields.
 */
package app.identity.rpc;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import com.lanladex.common.compiler.serialization.EncryptedElement;
import com.lanladex.common.tools.BufferCodec;

public class ParameterMapPacket extends EncryptedElement
{
	@Override
	protected int[] getEncryptedIndexes()
	{
		return new int [12];
	}
	
	private static final int ENTRIES = 1798694805;
	
	/**
	 * Raw HashMap holding String keys and values. A null map writes no field at all.
	 */
	private HashMap entries;
	
	@Override
	public short getType() {
		return 86;
	}
		
	@Override
	public int getSizeHint(ByteBuffer buffer)
	{
		int stepSize = super.getSizeHint(buffer);

		// each field: its length, its id, then its value
		byte fields = buffer.get();
		for (int field = 0 ; field < fields; field++)
		{
			int len = BufferCodec.readSerialized(buffer);
			int ele = buffer.getInt();
			int pos = buffer.position();
			switch (ele)
			{
				case ENTRIES:
					int size = BufferCodec.readCompactInt(buffer);
					// Each ENTRIES field replaces the map instead of adding to it, and a duplicate
					// key within one field keeps its last value.
					entries = new HashMap();
					for (int i = 0; i < size; i++) {
						String key = BufferCodec.readUtf16String(buffer);
						String value = BufferCodec.readUtf16String(buffer);
						entries.put(key, value);
					}
					break;
				default:
					addBlock(buffer, len, ele, stepSize);
			}
			
			readBlock(buffer, pos, len, ele);
		}

		return stepSize + 1;
	}
	
	@Override
	public int getExtraSize(ByteBuffer buffer, ByteBuffer secureBuffer)
	{
		int stepSize = super.getExtraSize(buffer, secureBuffer);

		// fields written to the secure buffer
		int counter = 0;
 
		int sizeFieldPositionA = reserveByte(buffer);
		int sizeFieldPositionB = reserveFlagByte(secureBuffer);
		
		if (entries != null)
		{
			counter++;
			// Pairs are written in HashMap iteration order. For example, the map {a=1, b=2} gives
			// the count 2, then each key followed by its value, with no fixed order between the
			// pairs.
			int offsetPosition = reserveLengthField(secureBuffer, ENTRIES);
			int size = entries.size();
			BufferCodec.putVarInt(size, secureBuffer);
			Set set = entries.entrySet();
			Iterator e = set.iterator();
			while (e.hasNext()) {
				Map.Entry entry = (Map.Entry) e.next();
				String key = (String) entry.getKey();
				String value = (String) entry.getValue();
				BufferCodec.writeUtf16String(key, secureBuffer);
				BufferCodec.writeUtf16String(value, secureBuffer);
				// size counts down once per pair. When assertions are enabled, the assert below
				// checks that the iterator gave exactly entries.size() pairs.
				size--;
			}
			assert size == 0;
			patchLength(secureBuffer, offsetPosition);
		}
			
		// Zero is passed as the plain count, because the map goes only to the secure buffer.
		writeBlocks(buffer, (byte) 0, sizeFieldPositionA, stepSize);
		writeEncryptedBlocks(secureBuffer, (byte) counter, sizeFieldPositionB, stepSize);
		
		return stepSize + 1;
	}
}
