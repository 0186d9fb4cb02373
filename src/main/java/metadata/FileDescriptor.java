/*
 * A Container of WeightedEntry items with one extra flag, exposed through isSpecial and serialized
 * as a single byte after the Container's own fields. The ByteBuffer constructor reads the
 * Container fields and then the flag, in the same order toBytes writes them. readEntries decodes
 * each element with WeightedEntry.readEntry.
 */
package metadata;

import com.lanladex.common.publik.Container;

import java.nio.ByteBuffer;

public class FileDescriptor extends Container {

   private boolean flag = true;

   public FileDescriptor(WeightedEntry[] elements, boolean isDirectory, long dataSize, boolean flag,
         boolean highPriority) {
      super(elements, dataSize, isDirectory, highPriority);
      this.flag = flag;
   }

   public FileDescriptor(ByteBuffer buf) {
      super(buf);
      // Any byte other than 1 reads as false.
      this.flag = buf.get() == 1 ? true : false;
   }

   @Override
   public boolean isSpecial() {
      return flag;
   }

   @Override
   public void toBytes(ByteBuffer dest) {
      super.toBytes(dest);
      dest.put(this.flag ? (byte) 1 : (byte) 0);
   }

   public static void writeEmpty(ByteBuffer buf) {
      // Writes a single zero int and no flag byte.
      buf.putInt(0);
   }

   public static FileDescriptor readDescriptor(ByteBuffer buf) {
      return new FileDescriptor(buf);
   }

   @Override
   public WeightedEntry[] readEntries(int size, ByteBuffer in) {

      WeightedEntry[] elements = new WeightedEntry[size];
      for (int i = 0; i < elements.length; i++) {
         elements[i] = WeightedEntry.readEntry(in);
      }
      return elements;
   }

}
