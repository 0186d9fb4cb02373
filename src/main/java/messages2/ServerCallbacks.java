/*
 * Requests that carry a listener plus a size or capacity limit.
 */
package messages2;

public interface ServerCallbacks {

	void onMachineKey(MachineKeyListener l, byte[] uuid, double capacity);

	void onCount(AddressListListener l, int max);

	void onNodeList(NodeListListener l, int max);

	void onChunkList(ChunkListener l, int max);

}
