package com.lanladex.common.compiler.serialization;

import app.logging.ErrorReporter;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.FormatUtils;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wire layout: short type, byte version (1 or 2), then the body.
 */
public abstract class SerialObject
{
   /**
    * The blocks data, list of DataBlock objects
    */
   protected ArrayList pendingBlocks;
   /**
    * Overall version of this object, 1 or 2
    */
   private byte version = 1;

   /**
    * Reads this object from the given ByteBuffer, which is then to be discarded.
    */
   public void readFrom(ByteBuffer source)
   {
      final short type = readHeader(source);
      //check for a valid type
      checkType(type);
      // getSizeHint is the body-reading hook; the default here reads nothing.
      getSizeHint(source);
   }

   protected void checkType(short objectType)
   {
      // Type 5000 is accepted besides the object's own type; only checked with assertions enabled.
      assert (objectType == getType()) || (objectType == 5000) : objectType + ", " + getType();
   }   

   protected final short readHeader(ByteBuffer source)
   {
      final short objectType = source.getShort();
      version = source.get();
      assert isValidVersion(version) : version;
      return objectType;
   }
   
   public abstract short getType();
   
   protected final byte getVersion()
   {
      return version;
   }
   
   protected static boolean isValidVersion(final byte version)
   {
      return (version == 1) || (version == 2);
   }
   
   /**
    * Writes the type, the version and then the body of this object.
    * @param out To write to
    */
   public void toBytes(ByteBuffer out)
   {
      short type = getType();
      assert type != 0;
      
      out.putShort(type);
      out.put(getVersion());
      // getBodySize is the body-writing hook; the default writes nothing.
      getBodySize(out);
   }

   public static SerialObject readObject(ByteBuffer source)
   {
      return ObjectSerializer.INSTANCE.getSerializationManager().readFrom(source);
   }

   public static SerialObject createFromData(ByteBuffer source)
   {
      return readObject(source);
   }

   protected int getBodySize(ByteBuffer out)
   {
      return 1;
   }
   
   protected int getSizeHint(ByteBuffer source)
   {
      return 1;
   }

   
   protected final int reserveByte(ByteBuffer b)
   {
      final int ret = b.position();
      //put blocks flag
      b.put((byte) 0);
      return ret;
   }

   /**
    * Writes a short length field and a 4 bytes hash field
    */
   protected final int reserveLengthField(ByteBuffer b, int hash)
   {
      // Returns the length field's position, to pass to patchLength later.
      final int ret = b.position();
      //put blocks flag
      b.putShort((short) 0);
      b.putInt(hash);
      return ret;
   }
   
   /**
    * Writes the length of the data following the 2 reserved length bytes and the 4 hash bytes
    * into the length field at the given position.
    */
   protected final void patchLength(ByteBuffer b, int startPosition)
   {
      // Excludes the 2 length and 4 hash bytes. Up to 32767 the length is stored directly; beyond
      // that as minus its count of 256-byte units. Example: 40000 gives 156, stored as -156,
      // padded to end at start + 10 + 157*256.
      final int lengthAddedPositions = b.position() - startPosition - 2 - 4;
      if (lengthAddedPositions <=  Short.MAX_VALUE)
      {
         b.putShort(startPosition, (short) (lengthAddedPositions));
      }
      else if ((lengthAddedPositions >> 8) <= Short.MAX_VALUE)
      {
         //store the length in units of 256 bytes as a negative number and pad the block
         final int sampleSize = lengthAddedPositions >> 8;
         b.putShort(startPosition, (short) -sampleSize);
         final int endPosition = startPosition + 2 + 4 + 4 + ((sampleSize+1) << 8);
         if (endPosition > b.limit())
         {
            throw new BufferOverflowException();
         }
         assert endPosition > b.position();
         b.position(endPosition);
      }
      else
      {
         assert false : lengthAddedPositions >> 8;
      }
      
   }
   
   public static final int readLength(ByteBuffer source)
   {
      // Negative values decode to an upper bound: -156 gives 157*256-1 = 40191, never below the
      // real length.
      final short length = source.getShort();
      if (length >= 0)
      {
         return length;
      }
      else
      {
         return ((-length + 1)<<8) - 1;
      }
   }   


   
   /**
    * Restores the current position so writing continues where it was.
    */
   protected final void putByteAt(ByteBuffer b, int position, byte value)
   {
      final int oldPointer = b.position();
      b.position(position);
      b.put(value);
      b.position(oldPointer);
   }

   /**
    * Writes the blocks that match the given parameter, inserting the count byte and length fields.
    * @param blocksCount Current block count, written (and updated byte) at blocksCountPointer
    */
   protected final void writeBlocks(ByteBuffer b, byte blocksCount, int blocksCountPointer, int level)
   {
      final byte amended = writeMatchingBlocks(b, blocksCount, level, false);
      putByteAt(b, blocksCountPointer, amended);
   }

   /**
    * Writes the blocks that match the given parameter, inserting the length fields
    */
   protected final byte writeMatchingBlocks(ByteBuffer b, byte blocksCount, int level, boolean encrypted)
   {
      if (pendingBlocks != null)
      {
         for (Iterator it = pendingBlocks.iterator(); it.hasNext();)
         {
            DataBlock db = (DataBlock) it.next();
            if ((db.level == level) && (db.encrypted == encrypted))
            {
               //count an additional block
               blocksCount++;
               final int lengthPointer = reserveLengthField(b, db.hash);
               b.put(db.data);
               patchLength(b, lengthPointer);
            }
         }
      }
      return blocksCount;
   }

   /**
    * Keeps a block of the given size, read from the buffer, to write it again later.
    */
   protected void addBlock(ByteBuffer b, int size, int hash, int level)
   {
      // Created lazily; stays null while no block was kept.
      if (pendingBlocks == null)
      {
         pendingBlocks = new ArrayList();
      }
      pendingBlocks.add(new DataBlock(b, size, hash, level));
   }
      
   /**
    * Sets the buffer to the end of the block that started at sizePosition,
    * logging a format error if the block was not read completely.
    */
   protected final void readBlock(ByteBuffer b, int sizePosition, int size, int hash)
   {
      try {
         // Short blocks: if parsing consumed a count other than size, log (except for one hash)
         // and skip to the declared end. Long blocks always jump past the padding.
         if (size <= Short.MAX_VALUE)
         {
            if (b.position() - sizePosition != size)
            {
               if (hash != -480326002)
               {
                  ErrorReporter.getLogger().severe("Could not deserialize " + hash + " of len " + size + " in " + this.getClass().getName() + " because of data format error, pos " + b + ", start " + sizePosition + ", " + FormatUtils.bytesToHex(b.array()));
               }
               b.position(sizePosition + size);
            }
         }
         else
         {
            b.position(sizePosition + size + 4 + 1);
         }
      }
      catch (IllegalArgumentException iae)
      {
         // position() beyond the limit throws IllegalArgumentException, rethrown with the offsets.
         throw new ApplicationRuntimeException(b + ", " + sizePosition + ", " + size + ", " + hash, iae);
      }
      
   }

   /*
    * Field framing, in the names the subclasses use. A level's fields are a count byte, then
    * per field a length field (see reserveLengthField), an int id and the field's data. Kept
    * unknown fields are written back by writeFieldCount at the level they were read on.
    */

   /**
    * Reserves the count byte of a level's fields; returns its position for writeFieldCount.
    */
   protected final int reserveFieldCount(ByteBuffer b)
   {
      return reserveByte(b);
   }

   protected final int beginFields(ByteBuffer b)
   {
      return reserveByte(b);
   }

   protected final int beginHeader(ByteBuffer b)
   {
      return reserveByte(b);
   }

   protected final int reserveLength(ByteBuffer b)
   {
      return reserveByte(b);
   }

   protected final int readBodyLength(ByteBuffer b)
   {
      return reserveByte(b);
   }

   protected final int beginPublicFields(ByteBuffer b)
   {
      return reserveByte(b);
   }

   /**
    * Writes the kept unknown fields of the level and stores the field count at countPosition.
    */
   protected final void writeFieldCount(ByteBuffer b, byte fieldCount, int countPosition, int level)
   {
      writeBlocks(b, fieldCount, countPosition, level);
   }

   protected final void endFields(ByteBuffer b, byte fieldCount, int countPosition, int level)
   {
      writeBlocks(b, fieldCount, countPosition, level);
   }

   protected final void endHeader(ByteBuffer b, byte fieldCount, int countPosition, int level)
   {
      writeBlocks(b, fieldCount, countPosition, level);
   }

   protected final void readField(ByteBuffer b, byte fieldCount, int countPosition, int level)
   {
      writeBlocks(b, fieldCount, countPosition, level);
   }

   protected final void endPublicFields(ByteBuffer b, byte fieldCount, int countPosition, int level)
   {
      writeBlocks(b, fieldCount, countPosition, level);
   }

   /**
    * Starts a field with the given id; returns the position to pass to endField.
    */
   protected final int beginField(ByteBuffer b, int fieldId)
   {
      return reserveLengthField(b, fieldId);
   }

   protected final int startField(ByteBuffer b, int fieldId)
   {
      return reserveLengthField(b, fieldId);
   }

   /**
    * Stores the length of the field started at startPosition.
    */
   protected final void endField(ByteBuffer b, int startPosition)
   {
      patchLength(b, startPosition);
   }

   protected final void finishFieldWrite(ByteBuffer b, int startPosition)
   {
      patchLength(b, startPosition);
   }

   /**
    * Keeps a field whose id this class does not know, to write it again at the same level.
    */
   protected final void readUnknownField(ByteBuffer b, int size, int fieldId, int level)
   {
      addBlock(b, size, fieldId, level);
   }

   protected final void skipUnknownField(ByteBuffer b, int size, int fieldId, int level)
   {
      addBlock(b, size, fieldId, level);
   }

   protected final void readField(ByteBuffer b, int size, int fieldId, int level)
   {
      addBlock(b, size, fieldId, level);
   }

   /**
    * Moves to the end of the field whose data started at dataPosition.
    */
   protected final void checkFieldEnd(ByteBuffer b, int dataPosition, int size, int fieldId)
   {
      readBlock(b, dataPosition, size, fieldId);
   }

   protected final void skipToFieldEnd(ByteBuffer b, int dataPosition, int size, int fieldId)
   {
      readBlock(b, dataPosition, size, fieldId);
   }

   protected final void finishField(ByteBuffer b, int dataPosition, int size, int fieldId)
   {
      readBlock(b, dataPosition, size, fieldId);
   }

   protected final void finishFieldRead(ByteBuffer b, int dataPosition, int size, int fieldId)
   {
      readBlock(b, dataPosition, size, fieldId);
   }

   protected final void finishEntry(ByteBuffer b, int dataPosition, int size, int fieldId)
   {
      readBlock(b, dataPosition, size, fieldId);
   }
}
