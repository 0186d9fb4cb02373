package com.lanladex.common.compiler.serialization;

import app.logging.ErrorReporter;
import app.serializers.GrowableBufferWriter;
import cipher.SymmetricKey;

import com.lanladex.common.security.exception.BadPaddingRuntimeException;
import com.lanladex.common.tools.FormatUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * While locked only the ciphertext is kept; unlocking parses it with the key, and writing
 * re-encrypts the body or copies the ciphertext unchanged.
 */
public abstract class EncryptedElement extends SerialObject
{
	/**
	 * Key to the internal data, null while locked
	 */
	private SymmetricKey key;
	/**
	 * Encrypted data, and null if the key is defined
	 */
	private byte encryptedData[];
	
	private static GrowableBufferWriter bufferPool = new GrowableBufferWriter(1024);

	public EncryptedElement()
	{
		//nothing to do
	}

	public EncryptedElement(SymmetricKey key)
	{
		this.key = key;
	}

	@Override
	/**
	 * Reads the header and keeps the still encrypted data
	 */
	public final void readFrom(ByteBuffer source)
	{
		final short objectType = super.readHeader(source);
		assert objectType == getType();
		// Layout after the header: getSizeHint hook, int length, then that many encrypted bytes;
		// length is checked before allocating.
		getSizeHint(source);
		final int length = source.getInt();
		if ((length < 0) || (length > source.remaining()))
		{
			throw new BufferUnderflowException();
		}
		
		//just read in the encrypted data
		this.encryptedData = new byte[length];
		//must read this now before it gets reused
		source.get(this.encryptedData);
	}
	
	private void decryptBody(ByteBuffer fromBuffer, SymmetricKey useKey) throws UnlockFailedException
	{
		// Version 2 passes the subclass's encrypted indexes, version 1 passes null.
		ByteBuffer decryptedBuffer = useKey.decrypt(fromBuffer, getActiveIndexes());
		int origArraySize = pendingBlocks == null ? 0 : pendingBlocks.size();
		try
		{
			getSizeHint(decryptedBuffer);

			//mark the blocks found in the decrypted data as encrypted
			if (pendingBlocks != null)
			{
				// Blocks added while parsing the decrypted body are marked encrypted, then kept by
				// moving origArraySize past them.
				for (int i=origArraySize; i<pendingBlocks.size();i++)
				{
					DataBlock block = (DataBlock) pendingBlocks.get(i);
					block.encrypted = true;
				}
			}
			
			
			if (decryptedBuffer.remaining() > 0)
			{
				throw new UnlockFailedException("Could not read data completely: " + FormatUtils.describeBuffer(decryptedBuffer, 10000), this);
			}
			assert decryptedBuffer.remaining() == 0;
			if (pendingBlocks != null)
			{
				origArraySize = pendingBlocks.size();
			}
		}
		catch (BufferUnderflowException bue)
		{
			throw new RuntimeException("Could not read " + decryptedBuffer + ", " + FormatUtils.bytesToHex(decryptedBuffer.array()), bue);
		}
		finally 
		{
			//drop blocks that were added by a failed read
			if (pendingBlocks != null)
			{
				// On any failure, blocks added by this attempt are removed, so a retry with
				// another key does not duplicate them.
				while (origArraySize < pendingBlocks.size())
				{
					pendingBlocks.remove(origArraySize);
				}
			}
		}
	}
	
	/**
	 * The key this element is encrypted with; null while it is locked.
	 */
	public final SymmetricKey getSymmetricKey()
	{
		return key;
	}
	
	/**
	 * Replaces the key by the next version derived from it.
	 */
	protected void deriveKey()
	{
		assert encryptedData == null;
		key = key.nextVersion();
	}
	
	/**
	 * @param key The new key of this element
	 */
	protected final void setKey(SymmetricKey key)
	{
		assert encryptedData == null;
		assert key.isPreviousVersionOf(this.key);
		this.key = key;
	}
	
	/**
	 * Whether the element is unlocked
	 */
	public boolean isReadable()
	{
		if (key != null)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Whether the element is unlocked or still holds its encrypted data
	 */
	public boolean isWriteable()
	{
		if (isReadable() || (encryptedData != null))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public final void unlock3(SymmetricKey key)
	{
		try
		{
			synchronized(this)
			{
				// Already unlocked: the same key returns without calling onUnlocked again; a null
				// or different key throws.
				if (encryptedData == null)
				{
					if (key == null)
					{
						throw new InvalidKeyButAlreadyUnlockedException();
					}
					else if (this.key.equals(key))
					{
						return;
					}
					else
					{
						throw new InvalidKeyButAlreadyUnlockedException();
					}
				}
				else if (key == null)
				{
					throw new UnlockFailedException();
				}
				else
				{
					try
					{
						// Empty data skips decryption but still counts as unlocked.
						if (encryptedData.length > 0)
						{
							decryptBody(ByteBuffer.wrap(this.encryptedData), key);
						}
						// Key and state change only after decryption succeeded, so a failed unlock
						// leaves the element locked.
						this.key = key;
						//now unlocked
						encryptedData = null;
					}
					catch (BadPaddingRuntimeException bpre)
					{
						ErrorReporter.getLogger().warning("Wrong key to decrypt " + this);
						throw new UnlockFailedException(bpre, this);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ErrorReporter.reportErrorWithComment("Could not decrypt data!", e);
						throw new UnlockFailedException(e, this);
					}
				}
			}
			//called outside the synchronized block
			onUnlocked();
		}
		catch (Throwable t)
		{
			//the unlock exceptions are passed on without being declared
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * To be overwritten if some additional things must happen just 
	 * after unlocking
	 */
	protected void onUnlocked()
	{
	}
	
	@Override
	public abstract short getType();
	
	@Override
	/**
	 * Writes the header and the body, encrypted with the key, or the still encrypted data
	 */
	public final void toBytes(ByteBuffer out)
	{
		final SymmetricKey key = getSymmetricKey();
		//either must be decrypted or encrypted data
		assert (key != null) || (encryptedData != null);
		
		final int extraSize = 0;
		
		out.putShort(getType());
		out.put(getVersion());
		
		final ElementWriter writer = new ElementWriter(this, out);
		final ByteBuffer b = bufferPool.writeTo(writer, out);
		
		// Switches the pooled buffer from writing to reading before encrypting it.
		b.flip();
		if (key != null)
		{
			final int lengthPosition = out.position();
			//reserve space
			out.putInt(0);
			key.encryptInPlace(b, out, getActiveIndexes());
			final int totalLength = out.position() - lengthPosition - 4;
			// Patches the reserved int with the ciphertext length, which may differ from the
			// body's.
			out.putInt(lengthPosition, totalLength);
		}
		else if (encryptedData != null)
		{
			assert extraSize == 0;
			// Still locked: the stored ciphertext is written back unchanged.
			out.putInt(encryptedData.length);
			//just put in the data
			out.put(encryptedData);
		}
	}
	
	
	protected abstract int[] getEncryptedIndexes();

   private int[] getActiveIndexes()
   {
      if (getVersion() == 2)
      {
         return getEncryptedIndexes();
      }
      else
      {
         return null;
      }
   }
   
	
	@Override
	protected final int getBodySize(ByteBuffer out)
	{
		return 0;
	}
	
	protected int getExtraSize(ByteBuffer reference, ByteBuffer writtenSoFar)
	{
		return 1;
	}
	
	@Override
	protected int getSizeHint(ByteBuffer source)
	{
	   return 1;
	}
   
   /**
    * Reserves 1 byte to store flags
    */
   protected final int reserveFlagByte(ByteBuffer b)
   {
      final int ret = b.position();
      //put blocks flag
      b.put((byte) 0);
      return ret;
   }

   /**
    * Writes the encrypted blocks that match the given parameter, inserting the count byte and length fields.
    * @param blocksCount Current block count, written (and updated byte) at blocksCountPointer
    */
   protected final void writeEncryptedBlocks(ByteBuffer b, byte blocksCount, int blocksCountPointer, int level)
   {
		// Writes only blocks found inside the decrypted body, so they go back into the encrypted
		// part.
		final byte afterLength = writeMatchingBlocks(b, blocksCount, level, true);
		putByteAt(b, blocksCountPointer, afterLength);
   }

   protected final void writeFlags(ByteBuffer b, byte blocksCount, int blocksCountPointer, int level)
   {
      writeEncryptedBlocks(b, blocksCount, blocksCountPointer, level);
   }

   /**
    * Reserves the count byte of a level's fields in the buffer that is encrypted.
    */
   protected final int reserveExtraFieldCount(ByteBuffer b)
   {
      return reserveFlagByte(b);
   }

   protected final void writeExtraFieldCount(ByteBuffer b, byte fieldCount, int countPosition, int level)
   {
      writeEncryptedBlocks(b, fieldCount, countPosition, level);
   }

   protected final int beginContent(ByteBuffer b)
   {
      return reserveFlagByte(b);
   }

   protected final void endContent(ByteBuffer b, byte fieldCount, int countPosition, int level)
   {
      writeEncryptedBlocks(b, fieldCount, countPosition, level);
   }

   protected final int beginSecretFields(ByteBuffer b)
   {
      return reserveFlagByte(b);
   }

   protected final void endSecretFields(ByteBuffer b, byte fieldCount, int countPosition, int level)
   {
      writeEncryptedBlocks(b, fieldCount, countPosition, level);
   }

   /**
    * Rethrows any Throwable unchecked; since unlock3 declares none, callers must catch Exception
    * to handle the unlock exceptions.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
   {
      throw (T) thrown;
   }

}
