/*
 * Holds the packets received for one hashed item, spread over groupCount PacketGroups that share
 * one ChunkStore, with a BlockPacketCounter tracking each line's packet count. storePacket routes
 * a fragment to its group and counts it toward the line only when that group did not already hold
 * the line. Once a line is complete, assemble gathers that line's packets from the groups in order
 * and marks the line assembled in the store. The constructor wires the counter and groups into the
 * store through store.initialize before any packet is handled.
 */
package chunks;

import app.progress.CompletionListener;
import app.progress.ProgressListener;
import app.settings2.Settings;
import storage.ChunkStore;

import com.lanladex.common.data.BitArray;
import com.lanladex.common.data.FragmentationParameters;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.exception.ApplicationRuntimeException;

import java.nio.ByteBuffer;

import solrira.exception.BasicFileOperationDatabaseException;
import solrira.exception.DatabaseClosedDatabaseException;

public class LineCache {

   private ChunkStore store;
   private HashKey hash;
   private FragmentationParameters layout;
   private int blockCount;
   private BitArray received;
   PacketGroup[] groups;
   BlockPacketCounter counter;
   private ProgressListener observer;

   public LineCache(CompletionListener parent, HashKey hash, BitArray receivedLines, FragmentationParameters layout, int groupCount) throws InterruptedException, BasicFileOperationDatabaseException {

      this.hash = hash;
      this.layout = layout;
      int lines = layout.getNumberOfBlocks();
      assert (lines >= 1);

      // Line count divided by DEFAULT_SIZE, rounded up: 16 lines give 1 chunk and 17 lines give 2.
      this.blockCount = (lines - 1) / PacketChunk.DEFAULT_SIZE + 1;
      this.store = new ChunkStore(Settings.getInstance().getManager().getCacheDir(),
                                  hash.toString(),
                                  layout.getTotalSize(),
                                  lines,
                                  blockCount);

      groups = new PacketGroup[groupCount];
      this.received = receivedLines;
      for (int j = 0; j < groupCount; j++) {
         groups[j] = new PacketGroup(this.store, j, lines, this.blockCount);
      }

      // initialize store and site cache
      counter = new BlockPacketCounter(parent, layout);
      // Runs last, because the store is handed the counter and every group, and all of them must
      // exist by then.
      this.store.initialize(counter, groups);
   }

   public long getSize() {
      try {
         return store.getSize();
      } catch (DatabaseClosedDatabaseException e) {
         // A closed store is reported as size 0 instead of throwing.
         return 0;
      }
   }

   public void copyGroupState(short group, BitArray out) {
      assert (out.size() == this.layout.getNumberOfBlocks());
      this.groups[group].addReceivedTo(out);
   }

   public void assemble(int lineIndex, int[] groupIndex, ByteBuffer[] lineData)
         throws DatabaseClosedDatabaseException {

      assert (!store.isLineAssembled(lineIndex)) : lineIndex;
      assert (lineIndex < this.layout.getNumberOfBlocks());
      assert (counter.completeLines().isSet(lineIndex));

      // right is the first empty slot of lineData; the loop ends once enough packets are gathered
      // or every group has been asked.
      int right = 0;
      for (int i = 0; right < groupIndex.length && i < groups.length; i++) {

         groups[i].fillPacket(lineIndex, groupIndex, lineData, right);
         // fillPacket may write at arrayPos or at the group's own index, so right is advanced by
         // scanning for the next empty slot rather than by one.
         while (right < lineData.length && lineData[right] != null) {
            right++;
         }
      }

      // Fewer packets than groupIndex.length were found, so the line is not marked assembled and
      // an exception is thrown instead.
      if (right < groupIndex.length) {
         throw new ApplicationRuntimeException("Could not find all packets to assemble line " + lineIndex + ", "
               + counter.completeLines().isSet(lineIndex));
      }

      store.markLineAssembled(lineIndex);
   }

   public boolean storePacket(int group, int lineIndex, ByteBuffer fragment, boolean immediate)
         throws DatabaseClosedDatabaseException {

      int blocks = layout.getNumberOfBlocks();
      assert (lineIndex < blocks);
      // The observer hears about every packet, including duplicates and packets for already
      // complete lines.
      if (this.observer != null) {
         this.observer.onProgress(group, lineIndex, immediate);
      }

      PacketGroup site = this.groups[group];
      assert (site != null);

      boolean found = false;

      // For a complete line the fragment is neither stored nor counted; true is returned so the
      // caller treats it as not new.
      if (!counter.isLineComplete(lineIndex)) {
         found = site.storePacket(lineIndex, fragment);

         if (!found) {
            // Only a packet that is new to its group counts toward the line.
            counter.countPacket(lineIndex, true);
         }
      } else {
         found = true;
      }
      return found;
   }

   public void flushStore(boolean flusher) throws InterruptedException {
      store.flush(flusher);
   }

   public BlockPacketCounter getCounter() {
      return counter;
   }
}
