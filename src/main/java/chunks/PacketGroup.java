/*
 * Stores the packets of one group index in the shared ChunkStore, with a PacketSet recording which
 * lines this group has received. storePacket writes through a cached pendingChunk. fillPacket
 * reads through a separate currentChunk, so reads and writes do not evict each other's cached
 * chunk. New chunks are sized by chunkSizeAt, so the last chunk holds only the remaining lines.
 */
package chunks;

import storage.ChunkStore;

import com.lanladex.common.data.BitArray;

import java.nio.ByteBuffer;

import solrira.exception.DatabaseClosedDatabaseException;

public class PacketGroup {

   private ChunkStore store;

   private int index;

   private PacketSet received;

   private int currentBlock;

   private int pendingBlock;

   private PacketChunk currentChunk;

   private PacketChunk pendingChunk;

   public PacketGroup(ChunkStore store, int index, int lines, int blocks) {
      this.store = store;
      this.index = index;
      this.received = new PacketSet(lines, blocks);
      // -1 means no chunk is cached; chunk indices start at 0, so the first access always loads or
      // creates a chunk.
      currentBlock = -1;
      pendingBlock = -1;

   }

   public void forgetPacket(int line) {
      received.markLineMissing(line);
   }

   public void fillPacket(int line, int[] groupIndex, ByteBuffer[] fragments, int arrayPos)
         throws DatabaseClosedDatabaseException {

      if (received.isSet(line)) {

         assert (fragments[arrayPos] == null);

         int chunkIndex = line / PacketChunk.DEFAULT_SIZE;

         if (currentBlock != chunkIndex) {
            currentChunk = store.loadChunk(this.index, chunkIndex);
            currentBlock = chunkIndex;
         }

         // A group whose index falls inside groupIndex writes to its own slot; any other group
         // writes at arrayPos, the free slot supplied by the caller.
         if (this.index < groupIndex.length) {
            groupIndex[this.index] = this.index;
            fragments[this.index] = currentChunk.getPacket(line);
         } else {
            groupIndex[arrayPos] = this.index;
            fragments[arrayPos] = currentChunk.getPacket(line);
         }

      }
   }

   public void addReceivedTo(BitArray arr) {
      arr.union(received);
   }

   protected boolean storePacket(int line, ByteBuffer fragment) throws DatabaseClosedDatabaseException {

      assert (!store.isLineAssembled(line));

      // find chunk
      int chunkIndex = line / PacketChunk.DEFAULT_SIZE;
      if (pendingBlock != chunkIndex) {

         // load the chunk if packets of it were already received, else create a new one
         if (received.hasReceivedPackets(chunkIndex)) {
            pendingChunk = store.loadChunk(this.index, chunkIndex);
         } else {

            pendingChunk = new PacketChunk(this.index, chunkIndex, chunkSizeAt(chunkIndex));
            store.addChunk(pendingChunk);

         }
         pendingBlock = chunkIndex;
         assert (pendingChunk.status != PacketChunk.STATUS_DELETED);
      }

      // Read before set, so the return value tells whether this line was a duplicate for the
      // group.
      boolean wasSet = received.isSet(line);

      received.set(line);

      boolean wasThere = pendingChunk.putPacket(line, fragment);

      // The PacketSet bit and the chunk slot must agree on whether the line was already present.
      assert (wasSet == wasThere) : wasSet + ", " + wasThere;

      return wasSet;
   }

   public int chunkSizeAt(int index) {
      int size = this.received.size();

      // This is the index of the last chunk: size 40 gives (39)/16 = 2, and chunk 2 gets 40 % 16 =
      // 8 lines; size 48 gives remainder 0, so chunk 2 gets a full 16.
      int numberOfChunks = (size - 1) / PacketChunk.DEFAULT_SIZE;
      if (index == numberOfChunks) {
         int lastChunkSize = size % PacketChunk.DEFAULT_SIZE;
         return lastChunkSize == 0 ? PacketChunk.DEFAULT_SIZE : lastChunkSize;
      } else {
         return PacketChunk.DEFAULT_SIZE;
      }
   }

}
