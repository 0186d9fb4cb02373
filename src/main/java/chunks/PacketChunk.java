/*
 * Holds the packet buffers of one chunk of up to DEFAULT_SIZE lines for one group. The chunk id
 * packs the group index into the low 10 bits and the chunk index above them. One constructor makes
 * an empty chunk that putPacket fills. The other splits a byte array into 1024-byte packets and
 * marks the chunk complete. putPacket and getPacket address slot line % 16. toBytes concatenates
 * the packets and assumes each packet except the last holds 1024 bytes.
 */
package chunks;

import java.nio.ByteBuffer;

public class PacketChunk {

   private ByteBuffer[] packets;
   private byte packetCount;
   private int id;

	public final static int DEFAULT_SIZE = 16;

	public final static byte STATUS_COMPLETE = 1;
	public final static byte STATUS_DELETED = 2;

	public byte status;

	public static int makeId(int groupIndex, int chunkIndex) {
	   assert (groupIndex < 1024);
	   assert (chunkIndex < 2097151);
	   // For group 3 and chunk 5 this gives 5<<10 | 3 = 5123; getBlockOf then returns 5 and
	   // getOffset returns 3.
	   return (chunkIndex << 10) | groupIndex;
	}

	public void setId(int key) {
	   this.id = key;
	}

	public int getId() {
	   return id;
	}
	
	public PacketChunk(int groupIndex, int chunkIndex, int size) {
		this.packets = new ByteBuffer[size];
		this.packetCount = 0;
		this.id = makeId(groupIndex, chunkIndex);
	}

	// splits the data into packets of at most 1024 bytes
	public PacketChunk(byte[] data, int initialPosition) {
		// Rounds the remaining byte count up to whole 1024-byte packets: 2500 bytes from position
		// 0 give 3 packets of 1024, 1024 and 452 bytes.
		this.packets = new ByteBuffer[(data.length - initialPosition - 1) / 1024 + 1];
		for (int i = 0; i < packets.length; i++) {
			int len = Math.min(1024, data.length - initialPosition);
			packets[i] = ByteBuffer.wrap(data, initialPosition, len);
			initialPosition += len;
		}
		this.packetCount = (byte) packets.length;
		this.status = STATUS_COMPLETE;
		assert (isComplete());
	}

   public int getBlockIndex() {
      return id >> 10;
   }
	
	public static int getOffset(int key){
	   return key & 0x03ff;
	}
	
	public static int getBlockOf(int key) {
		return key >> 10;
	}

	/**
	 * Returns true when the slot already held a packet, which is left unchanged, and false when
	 * the packet was newly stored.
	 */
	protected boolean putPacket(int groupIndex, ByteBuffer packet) {
		assert (packet.position() == 0);

		int pos = groupIndex % DEFAULT_SIZE;

		if (packets[pos] == null) {

			assert (status != STATUS_COMPLETE);

			// A short packet is copied into a fresh 1024-byte buffer; flip sets the limit back to
			// the copied length, so remaining() still reports the real size.
			if (packet.remaining() < 1024) {
				ByteBuffer dest = ByteBuffer.allocate(1024);
				dest.put(packet);
				dest.flip();
				packets[pos] = dest;
			} else {
				packets[pos] = packet.slice();
			}

			packetCount++;
			return false;
		}
		return true;
	}

	public boolean isComplete() {
		if (packetCount == packets.length) {
			return true;
		}
		return false;
	}

	protected ByteBuffer getPacket(int groupIndex) {
		int pos = groupIndex % DEFAULT_SIZE;
		assert (packets[pos] != null);
		// slice gives the caller its own position, so reading the result does not move the stored
		// buffer.
		return packets[pos].slice();
	}

	public String toString() {
		int missing = 0;
		for (ByteBuffer chunk : this.packets) {
			if (chunk == null) {
				missing++;
			}
		}
		return "Chunk with " + missing + " missing packets";
	}

	public byte[] toBytes() {
		int lastPos = this.packets.length - 1;
		// Each packet but the last counts as 1024 bytes: 3 packets with 452 bytes left in the last
		// give 2500 bytes.
		byte[] data = new byte[lastPos * 1024 + this.packets[lastPos].remaining()];
		int pos = 0;
		for (ByteBuffer chunk : this.packets) {
			chunk = chunk.slice();
			int count = chunk.remaining();
			assert (count <= data.length - pos) : data.length + ", " + lastPos + ", " + count + ", "
					+ this.packets[lastPos].remaining();
			chunk.get(data, pos, count);
			pos += count;
		}

		return data;
	}

}
