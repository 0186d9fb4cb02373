package transaction3;

import static org.junit.Assert.*;

import app.access.PasswordCategory;
import app.job.ElementKeyPair;
import app.ops.KeyAssignTransaction;
import app.ops.KeyTargetFinder;
import chunk.PlainChunk;
import cipher.SymmetricKey;
import com.lanladex.common.data.HashKey;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.identity.UserSession;
import data.segments.SegmentRecord;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import services.ServiceLocator;
import transactions.ContentChangeTransaction;
import transactions.ElementSignTransaction;

/**
 * The key and content transactions run on the user and folders of ElementChangeTest, as
 * TransactionMonitor runs them.
 */
public class KeyAndContentTransactionTest {
	@ClassRule public static TemporaryFolder dir = ElementChangeTest.dir;
	final ElementChangeTest elements = new ElementChangeTest();

	@BeforeClass public static void signedInUser() throws Exception {
		ElementChangeTest.signedInUser();
		// the user element a login leaves in the session, which signs the user's changes
		ElementChangeTest.set(UserSession.class, ServiceLocator.getIdentityService().getSession(), "userElement", ElementChangeTest.user);
	}

	@Before public void folders() throws Exception {
		elements.folders();
	}

	/** A key assigned in the user's password category is stored as the clearance of the element it names. */
	@Test public void keyAssignStoresTheKeyForTheElement() throws Exception {
		PasswordCategory category = new PasswordCategory(ElementChangeTest.user);
		SymmetricKey value = new SymmetricKey(new byte[16]);
		ElementChangeTest.run(new KeyAssignTransaction(category, elements.f.getKey(), value), category);
		assertSame(value, category.getClearance(elements.f.getKey()));
	}

	/** The targets of a root folder are its access keys and its subscriber. */
	@Test public void rootFolderTargetsIncludeItsSubscriber() throws Exception {
		assertTrue(new KeyTargetFinder(elements.a.getKey()).collectTargets(elements.a, true).contains(elements.a.getSubscriber()));
	}

	/** A content change at the file's version stores the new size and modification time. */
	@Test public void contentChangeStoresTheNewSize() throws Exception {
		ElementChangeTest.run(new ContentChangeTransaction(elements.f, 5L, elements.f.getVersion4(), 42L, new SegmentRecord[0]), elements.f);
		assertEquals(42L, elements.f.getSize());
		assertEquals(5L, elements.f.getModifiedTime());
	}

	/** Signing a file records the chunk and key given and takes the replaced key off its access list. */
	@Test public void signRecordsTheChunkAndDropsTheReplacedKey() throws Exception {
		ElementKey replaced = ServiceLocator.getIdAllocator().newKey((byte) 18);
		elements.f.getAccessList().addKey(replaced);
		PlainChunk chunk = new PlainChunk(HashKey.mock(), 42L);
		SymmetricKey signer = new SymmetricKey(new byte[16]);
		ElementKeyPair signature = new ElementKeyPair(ElementKey.NULL, new KeyKey(ElementChangeTest.user.getSubscriber(), replaced), (byte) 0);
		ElementChangeTest.run(new ElementSignTransaction(elements.f, replaced, chunk, signer, signature), elements.f);
		assertSame(chunk, elements.f.getCurrentMeta().getAccess());
		assertFalse(elements.f.getAccessList().contains(replaced));
	}
}
