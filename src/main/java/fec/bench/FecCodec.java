/*
 * Wraps a FECCode chosen at construction: native 8- or 16-bit if requested and loadable, otherwise
 * the pure Java code of the same width. It moves data between flat byte arrays and the Buffer
 * views the codec works on. Encoding splits the input into dataBlocks views of blockSize bytes and
 * writes the requested shares into a new array. Decoding copies ByteBuffers into one array and
 * decodes it in place.
 */
package fec.bench;

import com.onionnetworks.fec.FECCode;
import com.onionnetworks.fec.Native16Code;
import com.onionnetworks.fec.Native8Code;
import com.onionnetworks.fec.Pure16Code;
import com.onionnetworks.fec.PureCode;
import com.onionnetworks.util.Buffer;

import java.nio.ByteBuffer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FecCodec {

	private static final Log log = LogFactory.getLog(FecCodec.class);

    private int dataBlocks;

	private int blockSize;

	private FECCode codec;
	
	/**
	 * Defaults to 16-bit code; the four-argument form then defaults to trying native code.
	 */
	public FecCodec(int dataBlockCount, int blockCount, final int targetBlockSize) {
		this(dataBlockCount, blockCount, targetBlockSize, false);
	}
	
	public FecCodec(int dataBlockCount, int blockCount, final int targetBlockSize, boolean code8) {
		this(dataBlockCount, blockCount, targetBlockSize, code8, true);
	}
	
	public FecCodec(int dataBlockCount, int blockCount, final int targetBlockSize, boolean code8, boolean native_) {
		assert dataBlockCount > 0;
		assert blockCount > 0;
		assert targetBlockSize > 0;
		if (code8) {
			// These asserts run only with assertions enabled; an 8-bit code allows at most 256
			// blocks.
			assert  blockCount <= 256;
		}

        dataBlocks = dataBlockCount;
		blockSize = targetBlockSize;

		if (native_) {
	        try {
	        	if (code8) {
			        codec = new Native8Code(dataBlockCount, blockCount);
	        	}
	        	else {
			        codec = new Native16Code(dataBlockCount, blockCount);
	        	}
	        }
	        catch (UnsatisfiedLinkError e) {
                log.info("native library for FEC codes not available");
	        }
	        catch (NoClassDefFoundError e) {	        	
	        }
		}
        if (codec == null) {
        	if (code8) {
		        codec = new PureCode(dataBlockCount, blockCount);
        	}
        	else {
		        codec = new Pure16Code(dataBlockCount, blockCount);
        	}
        }
        assert codec != null;
	}

	public boolean isNative() {
		return !(codec instanceof PureCode);
	}
	
	public byte[] encodeBytes(byte[] blocksData, int[] indicies) {
		assert blocksData.length == dataBlocks * blockSize;
		
        Buffer[] initialBlocks = new Buffer[dataBlocks];
        for (int i = 0; i < dataBlocks; i++) {
			initialBlocks[i] = new Buffer(blocksData, i * blockSize, blockSize);
		}

        // One output block per requested index: with dataBlocks 4 and blockSize 1024, input is
        // 4096 bytes and indices {4,5} give 2048 bytes, the second share at offset 1024.
        byte[] encodedBlocks = new byte[indicies.length*blockSize];
        Buffer[] encodedShares = new Buffer[indicies.length];
        for (int i = 0; i < encodedShares.length; i++) {
			encodedShares[i] = new Buffer(encodedBlocks, i * blockSize, blockSize);
		}
        codec.encode(initialBlocks, encodedShares, indicies);
		return encodedBlocks;
	}

	public byte[] decodeBuffers(int[] indicies, ByteBuffer[] blocks) {
		assert blocks.length >= dataBlocks;
		assert indicies.length == blocks.length;
		
        byte[] buff = null;
        // Block size here comes from the first buffer, not the field. Mark and reset leave each
        // buffer's position unchanged, while the caller's array entries are set to null.
        int blockSize = blocks[0].remaining();
        buff = new byte[blocks.length * blockSize];
        for (int i = 0; i < blocks.length; i++) {
			int offset = i * blockSize;
        	assert blockSize == blocks[i].remaining();
	        blocks[i].mark();
            blocks[i].get(buff, offset, blockSize);
            blocks[i].reset();
            blocks[i] = null;
        }
        decodeBytes(buff, indicies);
        return buff;
	}

	public void decodeBytes(byte[] blockBytes, int[] indicies) {
		// Block size is derived from the array: 4096 bytes with 4 indices gives 1024.
		int blockSize = blockBytes.length / indicies.length;
        Buffer[] blocks = new Buffer[indicies.length];
        for (int i = 0; i < blocks.length; i++) {
			blocks[i] = new Buffer(blockBytes, i * blockSize, blockSize);
		}
        codec.decode(blocks, indicies);
	}
	
	
}
