package fragments;

import app.backup.NodeTable;
import app.net.address.Address;
import com.lanladex.common.data.ContentKey;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.data.NodeId;
import com.lanladex.common.data.PartialKey;
import container.ObtainedContainer;
import fragment.FragmentEntry;
import fragment.FragmentSlot;

import java.nio.ByteBuffer;

/**
 * One fragment of a file in a {@link FragmentList}: its index, its hash, where it is stored (a
 * fragment server, a peer node, an address to fetch it from) and its upload state.
 * <p>
 * Wire layout: 2-byte index, flags byte (1 hash, 2 node, 4 server, 8 address, 16 stored), then
 * the hash, the node id and the address where the flags say so. The taken state is local and is
 * not written.
 */
public class FragmentInfo implements ObtainedContainer, FragmentEntry, FragmentSlot, Cloneable {
	private static final int HAS_HASH = 1;
	private static final int HAS_NODE = 2;
	private static final int ON_SERVER = 4;
	private static final int HAS_ADDRESS = 8;
	private static final int STORED = 16;

	private final short index;
	private PartialKey hash;
	private NodeId node;
	private boolean server;
	private Address address;
	private boolean stored;
	private boolean taken;

	public FragmentInfo(short index, PartialKey hash) {
		this.index = index;
		this.hash = hash;
	}

	public FragmentInfo(short index, PartialKey hash, NodeId node, boolean server, Address address, boolean stored) {
		this(index, hash);
		this.node = node;
		this.server = server;
		this.address = address;
		this.stored = stored;
	}

	public static FragmentInfo read(ByteBuffer in) {
		short index = in.getShort();
		int flags = in.get();
		PartialKey hash = (flags & HAS_HASH) != 0 ? PartialKey.read(in) : null;
		NodeId node = (flags & HAS_NODE) != 0 ? NodeId.createFromData(in) : null;
		Address address = (flags & HAS_ADDRESS) != 0 ? Address.readAddress(in) : null;
		return new FragmentInfo(index, hash, node, (flags & ON_SERVER) != 0, address, (flags & STORED) != 0);
	}

	public void toBytes(ByteBuffer out) {
		out.putShort(index);
		int flags = (hash != null ? HAS_HASH : 0) | (node != null ? HAS_NODE : 0) | (server ? ON_SERVER : 0)
				| (address != null ? HAS_ADDRESS : 0) | (stored ? STORED : 0);
		out.put((byte) flags);
		if (hash != null)
			hash.toBytes(out);
		if (node != null)
			node.toBytes(out);
		if (address != null)
			address.toBytes(out);
	}

	public short getIndex() {
		return index;
	}

	public short getNodeIndex() {
		return index;
	}

	public NodeId getNodeId() {
		// A fragment kept by a server has no peer node; transfers still report a node for it.
		return node == null ? NodeId.NULL_ID : node;
	}

	public Address getAddress() {
		return address;
	}

	public PartialKey getKey() {
		return hash;
	}

	public PartialKey getHash() {
		return hash;
	}

	public boolean isServer() {
		return server;
	}

	public boolean isNode() {
		return node != null && !server;
	}

	public boolean hasServer() {
		return server;
	}

	public ContentKey getContentKey(HashKey fileHash) {
		return new ContentKey(hash, fileHash);
	}

	public boolean hasNode() {
		return node != null;
	}

	public NodeId getNode() {
		return node;
	}

	public boolean isStored() {
		return stored;
	}

	public boolean isTaken() {
		return taken;
	}

	public boolean canSendTo(NodeTable nodes) {
		return !stored;
	}

	public boolean isAvailableTo(NodeTable nodes) {
		return !taken && !stored;
	}

	/** True when the fragment can be fetched from somewhere. */
	boolean isLocated() {
		return stored && (server || node != null || address != null);
	}

	void take(PartialKey hash) {
		this.hash = hash;
		taken = true;
	}

	void release() {
		taken = false;
	}

	void complete(PartialKey hash, Address location) {
		this.hash = hash;
		if (location != null)
			this.address = location;
		stored = true;
		taken = false;
	}

	public FragmentInfo clone() {
		try {
			return (FragmentInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof FragmentInfo))
			return false;
		FragmentInfo other = (FragmentInfo) o;
		return index == other.index && stored == other.stored && server == other.server
				&& (hash == null ? other.hash == null : hash.equals(other.hash))
				&& (node == null ? other.node == null : node.equals(other.node));
	}

	public int hashCode() {
		return index;
	}

	public String toString() {
		return "Fragment " + index + " " + hash + (stored ? " stored" : "") + (taken ? " taken" : "")
				+ (server ? " on server" : "") + (node != null ? " at node " + node : "")
				+ (address != null ? " " + address : "");
	}
}
