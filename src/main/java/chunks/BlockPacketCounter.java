/*
 * Counts received packets per line against a threshold M taken from the fragmentation parameters,
 * and calls the completion listener once per line, when that line's count first equals M.
 * countBlock counts every line of one chunk and countPacket counts a single line. isLineComplete
 * and completeLines then report the lines at or past the threshold.
 */
package chunks;

import app.progress.CompletionListener;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.FragmentationParameters;

public class BlockPacketCounter {

   private CompletionListener listener;

   private int[] counts;

   private int threshold;

   public BlockPacketCounter(CompletionListener listener, FragmentationParameters params) {

      assert (params != null);
      assert (params.getM() > 0);

      counts = new int[params.getNumberOfBlocks()];
      threshold = params.getM();

      this.listener = listener;
   }

   public void countBlock(int chunkIndex) {
      
      int offset = chunkIndex * PacketChunk.DEFAULT_SIZE;
      int end = offset + PacketChunk.DEFAULT_SIZE;

      for (int i = offset; i < end && i < counts.length; i++) {
         countPacket(i, false);
      }
   }

   protected void countPacket(int line, boolean dropPacket) {
      counts[line]++;

      // notify once, when the line reaches the threshold
      if (counts[line] == threshold) {
         listener.onComplete(line, dropPacket);
      }
   }

   public boolean isLineComplete(int line) {
      // Uses >= rather than == because counts keep rising past the threshold after the listener
      // has fired.
      if (counts[line] >= threshold) {
         return true;
      } else {
         return false;
      }
   }

   public BitArray completeLines() {

      BitArray result = new BitArray(counts.length);
      for (int i = 0; i < counts.length; i++) {
         if (counts[i] >= threshold) {
            result.set(i);
         }
      }

      return result;
   }

   public String getInfo() {
      String info = "BlockPacketCounter: ";
      for (int i = 0; i < counts.length; i++) {
         info += i + ": " + counts[i] + ", ";
      }

      return info;
   }

}
