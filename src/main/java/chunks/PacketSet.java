/*
 * Bit set over lines whose bytes are also read in pairs, two bytes or 16 bits per chunk. This lets
 * a whole chunk be tested for any or all received lines with two byte compares. Chunks past the
 * last full byte pair are checked bit by bit up to size().
 */
package chunks;

import com.lanladex.common.data.BitArray;

public class PacketSet extends BitArray {

   public PacketSet(int size, int overhead) {
      // Two bytes per chunk: 3 chunks give 6 bytes, room for 48 line bits.
      super(size, new byte[overhead * 2]);
   }

   public void markLineMissing(int line) {
      this.bytes[line * 2] = -1;
      this.bytes[line * 2 + 1] = -1;
   }

   public boolean hasMissingPackets(int chunk) {
      int pos = chunk * 2;
      if (pos <= this.bytes.length - 2) {
         // A byte of -1 has all eight bits set, so both bytes at -1 means all 16 lines of the
         // chunk are present.
         if (this.bytes[pos] == -1 && bytes[pos + 1] == -1) {
            return false;
         } else {
            return true;
         }
      } else {
         // last chunk: check bit by bit
         for (int i = pos * 8; i < size(); i++) {
            if (!this.isSet(i)) {
               return true;
            }
         }
         return false;
      }
   }

   public boolean hasReceivedPackets(int chunk) {
      int pos = chunk * 2;
      if (pos <= this.bytes.length - 2) {
         if (this.bytes[pos] == 0 && bytes[pos + 1] == 0) {
            return false;
         } else {
            return true;
         }
      } else {
         // last chunk: check bit by bit
         for (int i = pos * 8; i < size(); i++) {
            if (this.isSet(i)) {
               return true;
            }
         }
         return false;
      }
   }

}
