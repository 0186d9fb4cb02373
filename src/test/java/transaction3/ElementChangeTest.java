package transaction3;

import static org.junit.Assert.*;

import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.BufferCodec;

import account.TextPayload;
import app.access.ElementReference;
import app.access.FriendsCategory;
import app.access2.Group2;
import app.backup.BackupManager;
import app.contacts.EmailContact;
import app.element.*;
import app.element2.ScoreEntry;
import app.element3.LinkEntry;
import app.move.MoveElementTransaction;
import app.relation.AddStructureFieldTransaction;
import app.relation.ClearanceChange;
import app.relation.ElementNameLookupTransaction;
import app.relation.UserCreationTransaction;
import app.relation.store.RelationTable;
import app.settings.*;
import app.settings2.SettingsContext;
import app.sharing.ShareManager;
import app.transaction.DependencyResolver;
import app.transaction3.TransactionElements;
import app.transaction2.GroupTargetTransaction;
import app.transaction2.SetGroupAccessTransaction;
import app.transaction4.ObjectTransaction;
import app.transaction4.RenameLinkTransaction;
import app.transaction4.RenameTransaction2;
import app.transactions.AddLinksTransaction2;
import app.transactions.ElementBatchTransaction;
import app.transactions.GrantAccessTransaction;
import app.transactions.SetBackupIntervalTransaction;
import app.transactions.SetPermissionsTransaction;
import com.lanladex.domain.meta.elements.structure.fields.EBackupInterval;
import com.lanladex.domain.meta.elements.structure.fields.PathRuleFilter;
import com.lanladex.domain.meta.elements.structure.fields.ScheduledBackup;
import com.lanladex.application.TestApplicationInfo;
import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.*;
import com.lanladex.domain.identity.IdentityService;
import com.lanladex.domain.identity.UserSession;
import com.lanladex.domain.identity.users.*;
import com.lanladex.domain.meta.storage.VersionedElement;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;
import com.lanladex.domain.meta.transactions.helper.*;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import crypto2.KeyPairHolder;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.*;
import meta.core.MetaCore;
import meta.element.MetaElement;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import services.ServiceLocator;

/**
 * The transactions that renameItem, moveItem and deleteItem build (ContainerItem.createLinkTask, moveItems,
 * createDeleteTask) run on a user's elements as TransactionMonitor runs them: target finders, then perform.
 * Folders A and B sit under the user's root, files f.txt and g.txt in A.
 * The friends category, friend invitation and clearance transactions run on the user's group.
 */
public class ElementChangeTest {
	@ClassRule public static TemporaryFolder dir = new TemporaryFolder();
	static GroupElement user;
	static final Elements all = new Elements();
	FolderElement2 a, b;
	FileElement f, g;

	/** What the transaction cache hands perform: the transaction's own elements, the others by key. */
	static class Elements extends AbstractElementProvider implements TransactionElements {
		final ArrayList<MetaElement> list = new ArrayList<MetaElement>();
		MetaElement[] own;
		public MetaElement[] getOwnElements() { return own; }
		public void addElement(MetaElement e) { list.add(e); }
		public MetaElement findElement(KeyKey k) {
			for (MetaElement e : list) if (e.getGroupKeyPair().equals(k)) return e;
			throw new IllegalArgumentException("not loaded: " + k);
		}
	}

	@BeforeClass public static void signedInUser() throws Exception {
		Thread.currentThread().setName("TP Monitor"); // elements are made on the monitor thread
		final Map<String, Object> values = new HashMap<String, Object>();
		final PreferenceStore store = new PreferenceStore() {
			public void setProperty(String k, Object v) { values.put(k, v); }
			public Object getProperty(String k) { return values.get(k); }
			public void close() {}
		};
		final TestApplicationInfo info = new TestApplicationInfo(new String[0], "") {
			public File getBasePath() { return dir.getRoot(); }
		};
		final preferences.Settings settings = new preferences.Settings(store, info);
		final UserDirectories dirs = new UserDirectories(AppDirectories.from(info), settings, info);
		SettingsContext context = new SettingsContext() {
			public PreferenceStore getDatabase() { return store; }
			public preferences.Settings getSettings() { return settings; }
			public UserDirectories getManager() { return dirs; }
			public void save() {}
		};
		ServiceLocator.register(new MetaCore(new runtime.ServiceContext(new BackupManager(context)) {
			public MachineId getMachine() { return new MachineId(7); }
		}, context) {
			public GroupElement getSessionContext() { return user; }
		});
		ElementKey account = ServiceLocator.getIdAllocator().newKey((byte) 11);
		UserProfile profile = new UserProfile(new UserName("alice"), new EmailContact("alice@example.org", true), account, (byte) 0);
		AbstractTransaction creation = new UserCreationTransaction(profile, new UserName("alice"), null, "secret",
				ServiceLocator.getIdAllocator().newKey((byte) 4), new KeyPairHolder(1024));
		creation.perform(all);
		for (MetaElement e : all.list) {
			approve(e);
			if (e.getClass() == GroupElement.class) user = (GroupElement) e;
		}
		// the session a login leaves behind (the login itself asks the IDENTITY server)
		UserAccount signedIn = new UserAccount("alice", account, account, false);
		Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		IdentityService identity = (IdentityService) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(IdentityService.class);
		UserSession session = new UserSession(ServiceLocator.getCore().getEventBus());
		set(IdentityService.class, identity, "session", session);
		set(UserSession.class, session, "user", signedIn);
		set(UserSession.class, session, "cache", new ShareManager(signedIn, user));
		ServiceLocator.register(identity);
	}

	static void set(Class c, Object o, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
	}

	/** An element as the META server approved it: stamped and in the approved store. */
	static void approve(MetaElement e) {
		ServiceLocator.getStampStore().updateStamp(e.getGroupKeyPair(), e.getVersion2());
		ServiceLocator.getCore().getApprovedDatabase().mergeElement(e);
	}

	@Before public void folders() throws Exception {
		ContainerElement root = null;
		for (MetaElement e : all.list) if (e instanceof ContainerElement && ArrayUtil.containsByte(((ContainerElement) e).getChildTypes(), (byte) 15)) root = (ContainerElement) e;
		assertNotNull(root);
		a = root.createChildAt(all, new NodeName("A" + all.list.size()), 1L);
		b = root.createChildAt(all, new NodeName("B" + all.list.size()), 1L);
		f = new FileElement(a, all, new FileName("f.txt"), 1L, false);
		g = new FileElement(a, all, new FileName("g.txt"), 1L, false);
		for (Element e : new Element[] { a, b, f, g }) {
			ContainerElement parent = (ContainerElement) e.getParent();
			parent.insertSorted(new KeyedRef(e.getName(), e.getKey()), parent.listChildInfo());
			all.addElement(e);
			approve(e);
		}
	}

	/** The finders walk from each own element to the keys they name (DependentTask), then perform runs. */
	static void run(AbstractTransaction t, MetaElement... own) throws Exception {
		ArrayList finders = new ArrayList();
		t.addTargetFinders(finders);
		for (Object r : finders)
			for (MetaElement e : own)
				visit((DependencyResolver) r, t.getKey2(), e, true, new HashSet());
		all.own = own;
		t.perform(all);
	}

	private static void visit(DependencyResolver r, ElementKey root, MetaElement e, boolean target, Set seen) throws Exception {
		Collection deps = r.collectDependencies(e, target);
		if (deps != null)
			for (Object k : deps)
				if (seen.add(k)) visit(r, root, all.findElement(new KeyKey(r.chooseKey(root, (ElementKey) k), (ElementKey) k)), false, seen);
	}

	private static List<String> names(FolderElement2 folder) {
		List<String> names = new ArrayList<String>();
		for (Object ref : folder.listChildInfo()) names.add(((KeyedRef) ref).ref.toString());
		return names;
	}

	@Test public void renameChangesTheNameAndRefusesATakenOne() throws Exception {
		run(new RenameTransaction2(f.getSubscriber(), f.getKey(), new FileName("h.txt")), f);
		assertEquals("h.txt", f.getName().toString());
		assertEquals(Arrays.asList("h.txt", "g.txt"), names(a));
		try {
			run(new RenameTransaction2(g.getSubscriber(), g.getKey(), new FileName("h.txt")), g);
			fail("renamed onto a taken name");
		} catch (TransactionExecutionException expected) {
			assertEquals("g.txt", g.getName().toString());
		}
	}

	@Test public void moveTakesTheChildFromAToB() throws Exception {
		run(new MoveElementTransaction(a, b, new Element[] { f }, new OwnedPayloadRecord[0], null,
				new DefaultTransactionHandler(new DefaultDecisionPolicy())), a, b, f);
		assertEquals(b.getKey(), f.getLinkKey());
		assertEquals(Arrays.asList("g.txt"), names(a));
		assertEquals(Arrays.asList("f.txt"), names(b));
	}

	@Test public void deleteTakesTheChildOutOfItsFolder() throws Exception {
		run(new ElementBatchTransaction(a.getSubscriber(), a.getKey(), true, 5L, g.getKey()), a, g);
		assertTrue(g.isDeleted());
		assertEquals(Arrays.asList("f.txt"), names(a));
	}

	/** A batch of links whose first name is taken: that one is skipped, the rest stay the records the transaction publishes. */
	@Test public void addLinksKeepsTheLinkedRecordsWhenAnEarlierOneIsSkipped() throws Exception {
		DefaultTransactionHandler skipClashes = new DefaultTransactionHandler(new DefaultTransactionHandler() {
			public EDecision decideRootTarget(FileName name) { return EDecision.SKIP; }
		});
		OwnedPayloadRecord taken = new OwnedPayloadRecord(ServiceLocator.getIdAllocator().newKey((byte) 19), new FileName("f.txt"), b.getKey(), b.getSharing());
		OwnedPayloadRecord free = new OwnedPayloadRecord(ServiceLocator.getIdAllocator().newKey((byte) 19), new FileName("h.txt"), b.getKey(), b.getSharing());
		AddLinksTransaction2 t = new AddLinksTransaction2(skipClashes, a, new OwnedPayloadRecord[] { taken, free });
		run(t, a);
		Field items = AddLinksTransaction2.class.getDeclaredField("items");
		items.setAccessible(true);
		OwnedPayloadRecord[] kept = (OwnedPayloadRecord[]) items.get(t);
		assertEquals(1, kept.length);
		assertEquals("h.txt", kept[0].getPayload().toString());
	}

	/** A link renamed in its folder takes the new name. */
	@Test public void renameLinkGivesTheLinkTheNewName() throws Exception {
		OwnedPayloadRecord item = new OwnedPayloadRecord(ServiceLocator.getIdAllocator().newKey((byte) 19), new FileName("l.txt"), b.getKey(), b.getSharing());
		run(new AddLinksTransaction2(new DefaultTransactionHandler(new DefaultDecisionPolicy()), a, new OwnedPayloadRecord[] { item }), a);
		LinkEntry link = a.getLinks().findLink(item);
		run(new RenameLinkTransaction(a, a.getKey(), link.clone(), link, "m.txt"), a);
		assertEquals("m.txt", link.getElement().getPayload().toString());
	}

	private static LabelValue label(String value) {
		ByteBuffer bytes = ByteBuffer.allocate(256);
		bytes.put((byte) 3).putInt(1);
		BufferCodec.writeUtf16String(value, bytes);
		bytes.flip();
		return new LabelValue(bytes);
	}

	/** The folder carries the labels the transaction was given. */
	@Test public void folderGetsTheLabelsGiven() throws Exception {
		LabelValue[] labels = { label("red"), label("work") };
		run(new ObjectTransaction(a, labels), a);
		assertArrayEquals(labels, a.getLabels());
	}

	/** A child linked into a group is in the group's access list and among its children under its name. */
	@Test public void groupTargetLinksTheChildIntoTheGroup() throws Exception {
		FileElement k = new FileElement(a, all, new FileName("k.txt"), 1L, false);
		all.addElement(k);
		approve(k);
		run(new GroupTargetTransaction(b, new KeyedRef(k.getName(), k.getKey())), b);
		assertTrue(b.getAccessList().contains(k.getKey()));
		assertEquals(Arrays.asList("k.txt"), names(b));
	}

	/** Setting a group's access with a new owner key makes that key the group's janitor key. */
	@Test public void groupAccessSetsTheOwnerKeyAsJanitor() throws Exception {
		Group2 group = new Group2();
		set(VersionedElement.class, group, "key", ServiceLocator.getIdAllocator().newKey((byte) 63));
		set(MetaElement.class, group, "groupKey", user.getSubscriber());
		group.setJanitorKey(user.getKey());
		ElementKey owner = ServiceLocator.getIdAllocator().newKey((byte) 11);
		all.own = new MetaElement[] { group };
		AbstractTransaction t = new SetGroupAccessTransaction(group, owner, new ElementKey[0], new String[0], new EWriteAccessScope[0]);
		t.perform(all);
		assertEquals(owner, group.getJanitorKey());
	}

	/** A friends category made on the user's group carries the name asked for and is the group's newest record. */
	@Test public void friendsCategoryGetsTheNameAskedFor() throws Exception {
		int records = user.getAccessList3().getRecordCount();
		run(new ElementNameLookupTransaction(user, "family"), user);
		assertEquals(records + 1, user.getAccessList3().getRecordCount());
		MetaElement made = all.findElement(new KeyKey(user.getSubscriber(), user.getAccessList3().getRecord(records).getKey()));
		assertEquals("family", ((FriendsCategory) made).getLabel());
	}

	/** Revoking a category from the only friend in it releases the category's record, which the transaction then loads. */
	@Test public void revokingTheLastHolderNamesTheReleasedRecord() throws Exception {
		RelationTable table = user.getAccessList3();
		int index = table.addRecord(new FriendsCategory(user.getSubscriber(), "club").getKeyAndStamp());
		ElementKey friend = ServiceLocator.getIdAllocator().newKey((byte) 11);
		ElementReference ref = new ElementReference(user.getSubscriber(), friend, user.getAccess(), null);
		all.addElement(ref);
		table.createRelation(ref, "", true, false);
		table.putEntry(friend, table.getEntry(friend).withBit(index, true));
		AbstractTransaction t = new ClearanceChange(user, index, false, Collections.singletonList(friend));
		ArrayList finders = new ArrayList();
		t.addTargetFinders(finders);
		for (Object r : finders)
			visit((DependencyResolver) r, t.getKey2(), user, true, new HashSet());
		assertArrayEquals(new ElementKey[] { table.getRecord(index).getKey() }, t.getExtraKeys());
	}

	/** A backup schedule set on a machine takes the filter, start time and interval asked for: a weekly run begun ten days ago is next due in four days. */
	@Test public void backupIntervalTakesTheFilterStartAndIntervalAskedFor() throws Exception {
		Machine machine = new Machine();
		set(VersionedElement.class, machine, "key", ServiceLocator.getIdAllocator().newKey((byte) 26));
		set(MetaElement.class, machine, "groupKey", user.getSubscriber());
		set(Machine.class, machine, "fields", new ScheduledBackup(EBackupInterval.DAY));
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DATE, -10);
		PathRuleFilter filter = new PathRuleFilter();
		AbstractTransaction t = new SetBackupIntervalTransaction(machine, filter, start, EBackupInterval.WEEK);
		all.own = new MetaElement[] { machine };
		t.perform(all);
		assertSame(filter, machine.getFields().getTarget());
		assertEquals(4.0, machine.getFields().getMillisUntilDue() / 86400000.0, 0.1);
	}

	/** A deletion entry granted on folder A's key reaches the folder and marks it deleted. */
	@Test public void grantedAccessEntryReachesTheElementOfItsKey() throws Exception {
		ArrayList keys = new ArrayList(Arrays.asList(a.getKey()));
		run(new GrantAccessTransaction(a.getSubscriber(), new ScoreEntry(a.getSubscriber(), Element.FLAG3, true, false), keys), a);
		assertTrue(a.isFlag3Set());
	}

	/** Flags set on folder A's key reach the folder. */
	@Test public void permissionsReachTheElementOfTheirKey() throws Exception {
		run(new SetPermissionsTransaction(a.getSubscriber(), Element.FLAG3, new ArrayList(Arrays.asList(a.getKey()))), a);
		assertTrue(a.isFlag3Set());
	}

	/** A friend invitation posted to the user's group is made for the user given. */
	@Test public void friendInvitationNamesTheUserGiven() throws Exception {
		ElementKey friend = ServiceLocator.getIdAllocator().newKey((byte) 11);
		UserProfile robert = new UserProfile(new UserName("robert"), new EmailContact("robert@example.org", true), friend, (byte) 0);
		run(new AddStructureFieldTransaction(user, "hello", new TextPayload(), robert), user);
		assertSame(robert, user.findFieldByKey(friend).getInviter());
	}
}
