/*
 * Holds a block of bytes copied out of a source buffer, with the hash and level it is written back
 * under.
 */
package com.lanladex.common.compiler.serialization;

import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.tools.FormatUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class DataBlock
{
   public int hash;
   public byte data[];
   public int level = 0;
   /**
    * Whether the block was found while reading decrypted data
    */
   public boolean encrypted;
   
   public DataBlock(ByteBuffer source, int len, int hash, int level)
   {
      try {
         // A negative or too large length fails here, before allocation, and like any runtime
         // failure below is rethrown with the buffer and its backing array in hex.
         if ((len < 0) || (len > source.remaining()))
         {
            throw new BufferUnderflowException();
         }
         this.data = new byte[len];
         source.get(this.data);
         this.level = level;
         this.hash = hash;
      }
      catch (RuntimeException rte)
      {
         throw new ApplicationRuntimeException("Could not read unknown: " + source + ", " + len + ", " + hash + ", " + level + ", " + FormatUtils.bytesToHex(source.array()));
      }
   }
}
