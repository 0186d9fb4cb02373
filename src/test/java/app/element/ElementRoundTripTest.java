package app.element;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import app.contacts.EmailContact;
import app.registry.SerializerRegistry;
import app.transaction3.TransactionElements;
import chunk.DataChunk;
import cipher.SymmetricKey;
import com.lanladex.common.compiler.serialization.EncryptedElement;
import com.lanladex.common.compiler.serialization.TypeRegistry;
import com.lanladex.common.domain.ElementEntry;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.NodeName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.domain.UserName;
import com.lanladex.domain.identity.users.UserProfile;
import crypto2.KeyPairHolder;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import element.cache.ElementIdAllocator;
import files.ShareRequest;
import gnu.trove.TIntHashSet;
import meta.core.MetaCore;
import services.ServiceLocator;
import keylinks.PublicFolderKeyLinks;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Elements of each main kind written to bytes and read back, and a folder's named children.
 */
public class ElementRoundTripTest {

	private static final ElementKey ACCOUNT = new ElementKey(1, 7, (byte) 11);

	/** what a transaction collects; elements made here only add to it */
	public static final TransactionElements TXN = (TransactionElements) Proxy.newProxyInstance(
			ElementRoundTripTest.class.getClassLoader(), new Class[] { TransactionElements.class }, (p, m, a) -> null);

	private String threadName;

	/**
	 * Elements are made on the transaction monitor's thread, with ids from this machine's
	 * allocator; the core is only as far built as the id allocator (its constructor opens the
	 * stores).
	 */
	@Before
	public void start() throws Exception {
		threadName = Thread.currentThread().getName();
		Thread.currentThread().setName("TP Monitor");
		SerializerRegistry.register();
		ElementIdAllocator ids = make(ElementIdAllocator.class);
		set(ids, "issuedIds", new TIntHashSet());
		set(ids, "machineId", 7);
		set(ids, "current", 100);
		set(ids, "limit", Integer.MAX_VALUE);
		MetaCore core = make(MetaCore.class);
		set(core, "eventHandler", ids);
		ServiceLocator.register(core);
	}

	@After
	public void stop() {
		ServiceLocator.clear();
		Thread.currentThread().setName(threadName);
	}

	/** a private root folder of the account (the account itself is not loaded here) */
	public static FolderElement2 rootFolder() {
		return new FolderElement2(new ElementKey(2, 7, (byte) 15), ACCOUNT, TXN, 0) {
			{
				setContentInfo(new PublicFolderKeyLinks(SymmetricKey.newDefaultKey(), getOwnKey(), SymmetricKey.newDefaultKey()));
			}

			public boolean isPublic() {
				return false;
			}
		};
	}

	@Test
	public void eachKindReadsBackWhatItWrote() throws Exception {
		ElementKey own = new ElementKey(4, 7, (byte) 12);
		GroupElement account = new GroupElement(TXN, new ElementKey(3, 7, (byte) 15), "pw", "example.org",
				ACCOUNT, own, 5L, null, new ElementEntry(ACCOUNT, SymmetricKey.newDefaultKey()));
		// the element is known by its own key and belongs to its owner
		assertEquals(own, account.getKey());
		assertEquals(ACCOUNT, account.getSubscriber());
		account.setDescription("account");
		UserProfile profile = new UserProfile(new UserName("alice"), new EmailContact("alice@example.org", false),
				new ElementKey(5, 7, (byte) 11), (byte) 0);
		UserElement user = new UserElement(TXN, profile, new UserName("alice"), own, new KeyPairHolder(1024).getPublicKey(), account);
		user.addGrantedKey(own);
		FolderElement2 folder = rootFolder().createChild(TXN, new NodeName("Docs"), 6L, false);
		FileElement file = new FileElement(folder, TXN, new FileName("a.txt"), 7L, false);
		file.setDescription("text");
		// read back where no one is logged in
		ServiceLocator.clear();
		for (EncryptedElement e : new EncryptedElement[] { account, user, folder, file }) {
			byte[] written = write(e);
			EncryptedElement read = (EncryptedElement) TypeRegistry.create(e.getType());
			read.readFrom(ByteBuffer.wrap(written));
			assertFalse(read.isReadable());
			read.unlock3(e.getSymmetricKey());
			assertArrayEquals(e.getClass().getName(), written, write(read));
			assertEquals(((Element) e).getDescription(), ((Element) read).getDescription());
			assertEquals(((Element) e).getCreatedTime(), ((Element) read).getCreatedTime());
		}
		assertEquals("a.txt", ((FileElement) read(file)).getFileName().toString());
		assertArrayEquals(new ElementKey[] { own }, ((UserElement) read(user)).getGrantedKeys());
	}

	/** Named links of a folder: added, found, renamed and removed, and kept when written and reopened. */
	@Test
	public void folderChildrenAreAddedFoundRenamedAndRemoved() throws Exception {
		FolderElement2 root = rootFolder();
		FolderElement2 folder = root.createChild(TXN, new NodeName("Docs"), 6L, false);
		ElementKey child = new ElementKey(50, 9, (byte) 18);
		OwnedPayloadRecord link = new OwnedPayloadRecord(child, new FileName("a.txt"), folder.getKey(), child,
				child, SymmetricKey.newDefaultKey());
		folder.addLink(folder.linkPendingCopy(link));
		assertEquals(child, folder.getLinks().findByResource(new FileName("a.txt")).getTargetKey());

		folder.renameLink(link, new FileName("b.txt"));
		assertNull(folder.getLinks().findByResource(new FileName("a.txt")));
		assertEquals(child, folder.getLinks().findByResource(new FileName("b.txt")).getTargetKey());

		FolderElement2 read = (FolderElement2) TypeRegistry.create(folder.getType());
		read.readFrom(ByteBuffer.wrap(write(folder)));
		// opened from its parent, as a reader of the tree opens it
		read.getContentInfo().unlockFromParent(read, root.getContentInfo());
		assertEquals(child, read.getLinks().findByResource(new FileName("b.txt")).getTargetKey());

		folder.updateLinks(new OwnedPayloadRecord[] { link }, null, null);
		assertEquals(0, folder.getLinks().getSize());
		try {
			folder.renameLink(link, new FileName("c.txt"));
			fail("a link that is gone was renamed");
		} catch (TransactionExecutionException expected) {
		}
	}

	/** A record that had an alternate key and is then given its own key as the alternate is written and read back. */
	@Test
	public void recordWithoutItsAlternateKeyIsWritten() {
		ElementKey key = new ElementKey(60, 7, (byte) 18);
		AccessRecord record = new AccessRecord(new DataChunk(SymmetricKey.newDefaultKey(), new byte[] { 1, 2, 3 }),
				SymmetricKey.newDefaultKey(), 5L, true);
		record.updateAlternateKey(key, new ElementKey(61, 7, (byte) 18), 6L);
		record.updateAlternateKey(key, key, 7L);
		ByteBuffer out = ByteBuffer.allocate(1 << 12);
		record.toBytes(out);
		out.flip();
		assertNull(AccessRecord.fromBuffer(out).getAlternateKey());
	}

	/** Records kept by an unshare of a copy of a file stay out of the file it was copied from. */
	@Test
	public void unsharingACopyLeavesTheFileAlone() throws Exception {
		FolderElement2 folder = rootFolder().createChild(TXN, new NodeName("Docs"), 6L, false);
		FileElement file = new FileElement(folder, TXN, new FileName("a.txt"), 7L, false);
		DataChunk first = new DataChunk(SymmetricKey.newDefaultKey(), new byte[] { 1 });
		file.attach(null, null, folder.getKey(), new AccessRecord(first, SymmetricKey.newDefaultKey(), 8L, true), null, null);
		file.unshare(new ShareRequest(false), true);

		FileElement copy = file.clone();
		copy.attach(null, null, folder.getKey(), new AccessRecord(new DataChunk(SymmetricKey.newDefaultKey(), new byte[] { 2 }),
				SymmetricKey.newDefaultKey(), 9L, true), null, null);
		copy.unshare(new ShareRequest(false), true);

		assertEquals(2, copy.collectAccesses(false).size());
		assertEquals(Arrays.asList(first), file.collectAccesses(false));
	}

	private static EncryptedElement read(EncryptedElement e) {
		EncryptedElement read = (EncryptedElement) TypeRegistry.create(e.getType());
		read.readFrom(ByteBuffer.wrap(write(e)));
		read.unlock3(e.getSymmetricKey());
		return read;
	}

	public static byte[] write(EncryptedElement e) {
		ByteBuffer out = ByteBuffer.allocate(1 << 16);
		e.toBytes(out);
		return Arrays.copyOf(out.array(), out.position());
	}

	@SuppressWarnings("unchecked")
	private static <T> T make(Class<T> c) throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return (T) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(target, value);
	}
}
