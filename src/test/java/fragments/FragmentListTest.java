package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanladex.common.data.NodeId;
import com.lanladex.common.data.PartialKey;
import fragment.UploadSnapshot;
import lists.ListUpdate;

import java.nio.ByteBuffer;

import org.junit.Test;

public class FragmentListTest {

	private static PartialKey key(int b) {
		return new PartialKey(new byte[] { (byte) b, 1, 2, 3, 4 });
	}

	private static FragmentList sample() {
		FragmentList list = new FragmentList(4);
		list.add(new FragmentInfo((short) 0, key(10), null, true, null, true));
		list.add(new FragmentInfo((short) 3, key(13), new NodeId(77), false, null, true));
		list.add(new FragmentInfo((short) 7, key(17), null, false, null, false));
		return list;
	}

	private static ByteBuffer write(FragmentList list) {
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		list.toBytes(buffer);
		buffer.flip();
		return buffer;
	}

	@Test
	public void writtenListReadsBackTheSame() {
		FragmentList list = sample();
		ByteBuffer buffer = write(list);
		FragmentList read = FragmentList.read(buffer);
		assertFalse(buffer.hasRemaining());
		assertEquals(list, read);
		assertEquals(2, read.getStoredCount());
		assertEquals(1, read.getServerCount());
		assertEquals(1, read.getNodeCount());
		assertEquals(new NodeId(77), read.getFragments().get(1).getNode());
		assertNull(read.getSlot((short) 5));
		assertFalse(read.getSlot((short) 7).isStored());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownVersionIsRefused() {
		ByteBuffer buffer = write(sample());
		buffer.put(0, (byte) 9);
		FragmentList.read(buffer);
	}

	@Test
	public void snapshotReportsOnlyNewlyStoredFragments() {
		FragmentList source = sample();
		FragmentList current = source.clone();
		current.add(new FragmentInfo((short) 7, key(17), new NodeId(5), false, null, true));
		current.add(new FragmentInfo((short) 9, key(19), null, true, null, true));
		assertFalse(source.getSlot((short) 7).isStored());

		UploadSnapshot snapshot = new UploadSnapshot(source, current);
		assertFalse(snapshot.isEmpty());
		snapshot.setVersion(3);
		ByteBuffer buffer = ByteBuffer.allocate(1024);
		snapshot.toBytes(buffer);
		buffer.flip();
		ListUpdate read = ListUpdate.read(buffer);
		assertEquals(3, read.getVersion());
		assertEquals(2, read.getAdded().getSize());
		assertTrue(read.getAdded().getSlot((short) 9).isStored());
		assertNull(read.getAdded().getSlot((short) 3));
		assertTrue(new UploadSnapshot(source, source.clone()).isEmpty());
	}
}
