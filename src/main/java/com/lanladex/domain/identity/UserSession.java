/*
 * Holds the one logged-in user's state: account, group element and its symmetric key, share
 * manager, relation and score managers, upload helper, sync handler and retry task. login builds
 * this state and logout tears it down, both under the object lock. A non-null user field means
 * logged in, and getters that need a session throw NotLoggedInException when their field is null.
 * The sync handler reports back through onSyncCompleted, which stores the server's settings and
 * quota, upgrades the user element and rebuilds relations.
 */
package com.lanladex.domain.identity;

import bus.Sampler;
import cipher.SymmetricKey;
import preferences.Settings;
import app.contacts.ContactSet;
import app.contacts.KeyValueContact;
import app.contacts.Message;
import app.element.GroupElement;
import app.element.UserElement;
import app.elements.InviteMembersTransaction;
import app.elements.LockTransaction;
import app.elements.RelationRefreshTransaction;
import services.ServiceLocator;
import app.messages.ElementKeyMessage;
import app.ops.CreateEntryOp;
import app.message2.PayloadMessage;
import app.transaction4.ProfileNameTransaction;
import app.element3.KeyRefCounterFacade;
import app.identity.rpc.IdentityServiceApi;
import app.scheduling.Scheduler;
import app.session.ConnectionHandler;
import app.session.LoginRetryTask;
import app.sharing.ShareManager;
import app.sync.BlockListMessage;
import app.sync.DeviceRecord;
import app.relation.ElementUpdate;
import app.relation.EnableFlagToggle;
import app.relation.FieldUpdate;
import app.relation.KeyBytesUpdate;
import app.relation.RelationAddTransaction;
import app.relation.RelationBatchTransaction;
import app.upload.KeyOffsetList;
import app.element2.ElementGroup;

import com.lanladex.common.data.MachineId;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.FeedbackException;
import com.lanladex.common.tools.ArrayUtil;
import com.lanladex.common.tools.CommonUtils;
import com.lanladex.data.misc.certificates.UserCertificate;
import com.lanladex.domain.identity.relation.PendingList;
import com.lanladex.domain.identity.relation.RelationManager;
import com.lanladex.domain.identity.services.score.ScoreManager;
import com.lanladex.domain.identity.users.Quota;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.elements.structure.fields.CampusNewsSource;
import com.lanladex.domain.meta.event.EEventType;
import com.lanladex.domain.meta.event.MetaEvent;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.transactions.helper.ContentUploader;

public class UserSession implements com.lanladex.domain.meta.event.DataEventListener {
	private UserAccount user;
	
	private SymmetricKey userKeys;
	private GroupElement userElement;

	private ShareManager cache;

	private ConnectionHandler synchronizer;
	private LoginRetryTask poller;

	private RelationManager relations;
	private ScoreManager scoreService;
	
	private ContentUploader transactionHelper;

	/**
	 * Observers for login, logout and user-change callbacks; every notifier casts its entries to
	 * ExtendedLoginListener.
	 */
	private com.lanladex.common.tools.WeakObserverList eventDispatcher = new com.lanladex.common.tools.WeakObserverList();

	/**
	 * Registering here lets onDataEvent keep userElement current; login replaces the argument-less
	 * share manager.
	 */
	public UserSession(com.lanladex.domain.meta.event.EventManager listener) {
		listener.setDataEventListener(this);
		this.cache = new ShareManager();
	}

	/**
	 * Throws AlreadyLoggedInException, changing nothing, if a user is already set; the asserts
	 * check only when run with -ea. The fields are set before the core, its synchronizer and the
	 * message service are told, and before notifyLogin runs, because notifyLogin reads this.user.
	 */
	public synchronized void login(RelationListener listener, UserAccount user, GroupElement userElement, MachineId deviceId, IdentityServiceApi client)
			throws AlreadyLoggedInException {
		assert user.getAccountKey() != null;
		assert userElement.isReadable();
		if (this.user != null)
			throw new AlreadyLoggedInException();
		
		this.userElement = userElement;
		this.userKeys = userElement.getSymmetricKey();
		this.user = user;
		
		this.transactionHelper = new ContentUploader(ServiceLocator.getCacheManager());
		
		// A score manager created while logged out was keyed to ANONYMOUS_USER; dropping it makes
		// the next getScoreService build one for this user.
		disposeScoreService();
		// The newer of this and the cached copy stays in the cache.
		ServiceLocator.getCore().getApprovedDatabase().mergeElement(userElement);
		ServiceLocator.getCore().getSynchronizer().onUserLogin(user, userElement);
		ServiceLocator.getIdentity().getEventBus().startSession(this, client, userElement);
		
		this.cache = new ShareManager(user, userElement);
		
		relations = new RelationManager(listener, user.getAccountKey());
		notifyLogin(user, userElement);
		
		// Built after listeners hear of the login; onSyncCompleted only acts on reports from this
		// exact handler.
		this.synchronizer = new ConnectionHandler(userElement, deviceId, client);
		poller = new LoginRetryTask(client, user, userElement.getSignature());
		
		// Queued on the scheduler instead of run here, so login does not wait on indexing while
		// holding the lock.
		Scheduler.runPatient(new LoginNotifier(this));
	}

	private synchronized void disposeScoreService() {
		if (scoreService != null) {
			scoreService.dispose();
			scoreService = null;
		}
	}

	/**
	 * Persists and notifies while user and userElement are still set, because notifyLogout posts
	 * the current element; only then are the fields cleared.
	 */
	public synchronized void logout() {
		assert user != null;
		user.persist();
		notifyLogout(user);
		KeyRefCounterFacade.clear();
		ServiceLocator.getCore().getScheduler().disposeAll();
		disposeScoreService();

		this.cache = new ShareManager();
		
		this.user = null;
		this.userElement = null;
		this.userKeys = null;
		transactionHelper.shutdown();
		transactionHelper = null;
		this.relations = null;
		poller.dispose();
		poller = null;
		if (synchronizer != null) {
			synchronizer.dispose();
			synchronizer = null;
		}
		// Wakes threads waiting in awaitLogout, which then see isLoggedIn false and return.
		notifyAll();
	}

	public synchronized void awaitLogout() throws InterruptedException {
		while (isLoggedIn())
			wait();
	}

	public UserAccount getUser() throws NotLoggedInException {
		if (!isLoggedIn())
			throw new NotLoggedInException();

		return user;
	}

	public boolean isLoggedIn() {
		return user != null;
	}

	/**
	 * True once the identity server has granted the login's certificate; false when logged out and
	 * while that request failed or is open.
	 */
	public boolean isOnline() {
		// Read once into a local, so a logout that nulls the field between the check and the call
		// cannot cause a NullPointerException.
		ConnectionHandler sync = this.synchronizer;
		return sync != null && sync.isSuccessful();
	}

	public com.lanladex.common.tools.WeakObserverList getEventDispatcher() {
		return eventDispatcher;
	}

	/**
	 * The sample reads this.user rather than acc, so login must set that field first; observers
	 * are called after the LOGIN event is posted.
	 */
	private void notifyLogin(UserAccount acc, GroupElement element) {
		Sampler.sample(new ElementKeyMessage(Settings.getInstance().getMachineId().toString(),user.getAccountKey()));
		
		ServiceLocator.getCore().getEventBus().postEvent(element, null, EEventType.LOGIN);
		this.eventDispatcher.forEachLive(new UserLoginNotifier(this, acc,
				element));
	}

	private void notifyLogout(UserAccount acc) {
		
		ServiceLocator.getCore().getEventBus().postEvent(this.userElement, new NotLoggedInException(), EEventType.LOGOUT);
		this.eventDispatcher.forEachLive(new UserLogoutNotifier(this, acc));		
	}

	/**
	 * Swaps the cached element for its latest version on every call, so callers see updates made
	 * since login.
	 */
	public synchronized GroupElement getUserElement() throws NotLoggedInException {
		if (!isLoggedIn())
			throw new NotLoggedInException();

		this.userElement = (GroupElement) this.userElement.getLatestVersion();
		assert userElement.isReadable();
		return userElement;
	}

	/**
	 * The persisted map of the account records that logins read and store.
	 */
	public com.lanladex.common.domain.LatencyTracker getLatencyTracker() {
		return ServiceLocator.getUserStore().getUserMap();
	}

	/**
	 * Hears of the links of the session's folders that changed.
	 */
	public com.lanladex.service.model.ItemModel getLinkManager() {
		return com.lanladex.service.model.ItemModel.getInstance();
	}

	public SymmetricKey getUserKeys() {
		return userKeys;
	}

	public ShareManager getCache() {
		return cache;
	}

	/**
	 * Takes the event's element as the new user element when its subscriber equals the current
	 * user key, which is ANONYMOUS_USER while logged out.
	 */
	public synchronized void onDataEvent(MetaEvent event) {
		if (this.getUserKey().equals(event.element.getSubscriber())) {
			assert event.element.isReadable(): event.element;
			this.userElement = (GroupElement) event.element;
		}
	}

	/**
	 * Built lazily under the lock for the current user key; login and logout dispose it, so the
	 * next call builds a fresh one.
	 */
	public synchronized ScoreManager getScoreService() {
		if (scoreService == null)
			scoreService = new ScoreManager(this.getUserKey());
		return scoreService;
	}

	/**
	 * The field is read once, so a concurrent logout yields either the helper or
	 * NotLoggedInException, never null; getRelations uses the same pattern.
	 */
	public ContentUploader getTransactionHelper() throws NotLoggedInException {
		ContentUploader helper = this.transactionHelper;
		if (helper == null)
			throw new NotLoggedInException();
		return helper;
	}

	/**
	 * Does nothing for a null message or when logged out. A non-zero offset for the account goes
	 * into its quota, which is then published. A zero offset skips that step, but the parts from
	 * split() are still queued as one PayloadMessage each. Example: an offset of 500 adds 500
	 * through addUsage with the message's direct flag.
	 */
	public void applyChanges(KeyOffsetList msg) {
		if (msg == null) return;
		UserAccount user = this.user;
		if (user == null) return;
		
		long change = msg.getOffset(user.getAccountKey());
		if (change != 0) {
			user.getQuota().addUsage(change, msg.isDirect());
			user.publishQuotaUpdate();
		}
		for (KeyOffsetList list : msg.split()) {
			PayloadMessage message = new PayloadMessage(user.getAccountKey(),list);
			ServiceLocator.getIdentity().getEventBus().enqueue(message);
		}		
	}

	public RelationManager getRelations() throws NotLoggedInException {
		RelationManager relations = this.relations;
		if (relations == null)
			throw new NotLoggedInException();
		return relations;
	}

	// Brings the user's element in line with the current account state
	public void upgradeUserElement(Quota quota) {
		// Works on a clone of the cached element and enlists each transaction only when its check
		// on the clone fails; the userElement field is not replaced here.
		GroupElement el = userElement.clone();
		if (!el.getAccessList().containsType((byte)10)) {
			try {
				// the transactions throw NotLoggedInException without declaring it
				if (false) throw (NotLoggedInException) null;
				new CreateEntryOp(el).enlist();
			} catch (NotLoggedInException e) {
			}
		}
		if (!el.hasAccessList()) {
			try {
				// the transactions throw NotLoggedInException without declaring it
				if (false) throw (NotLoggedInException) null;
				new RelationBatchTransaction(el).enlist();
			} catch (NotLoggedInException e) {
			}
		}
		if (!el.isFlagged()) {
			try {
				// the transactions throw NotLoggedInException without declaring it
				if (false) throw (NotLoggedInException) null;
				// The group invite is skipped for existing members, but the lock transaction is
				// enlisted whenever the element is unflagged.
				if (!el.isMemberOf(ElementKey.LANLADEX_GROUP))
					new InviteMembersTransaction(ElementKey.LANLADEX_GROUP, el.getSubscriber(), null, true).enlist();
				new LockTransaction(el).enlist();
			} catch (NotLoggedInException e) {
			}
		}
		if (el.getRootKey() != null) {
			try {
				// getOwner throws ElementException without declaring it
				if (false) throw (ElementException) null;
				new RelationAddTransaction(el.getOwner(), el.getRootKey(), null, true).enlist();
			} catch (ElementException e) {
			}
		}
		// One try covers all the remaining steps, so an exception from any of them skips the steps
		// after it.
		try {
			UserElement owner = el.getOwner();
			// Example: a false flag while the quota has earned or paid enlists a toggle to true;
			// equal values enlist nothing.
			if (owner.hasFlagFour() != quota.hasEarnedOrPaid()) {
				new EnableFlagToggle(el.getSubscriber(), quota.hasEarnedOrPaid()).enlist();
			}
			CampusNewsSource promo = quota.getPromoField();
			if (!CommonUtils.equals(owner.getFields(),promo))
				new FieldUpdate(owner.getKey(), promo).enlist();
			if (!owner.hasPublicGroups())
				new RelationRefreshTransaction(el,owner).enlist();			

			// The second label is stored as a website contact under the first type the directory
			// contacts leave unused, and that type is added to the owner's link types if absent.
			if (owner.getLabel2() != null) {
				String label = owner.getLabel2();
				ElementGroup selfData = owner.getDirectoryGroup();
				ContactSet expose = selfData.getKeyPair();
				byte type = Message.firstUnusedType(expose.getContacts());
				expose.add(new KeyValueContact("website",label,type));
				new ElementUpdate(selfData,expose).enlist();
				byte[] newTypes = ArrayUtil.addByteIfAbsent(owner.getLinkInfo().getTypes(),type);
				new KeyBytesUpdate(owner, newTypes).enlist();
				
				new ProfileNameTransaction(owner, null).enlist();
			}

		} catch (ElementException e) {
		} catch (FeedbackException e) {
		}
	}

	/**
	 * Never throws; falls back to ANONYMOUS_USER when logged out.
	 */
	public ElementKey getUserKey() {
		try {
			return this.getUser().getAccountKey();
		} catch (NotLoggedInException e) {
			return ElementKey.ANONYMOUS_USER;
		}
	}

	/**
	 * Only reports from the current handler are applied, under the lock: settings, quota, persist
	 * and the element upgrade. A report after logout or from a replaced handler changes nothing.
	 * Observers and the relation rebuild run after the lock is released.
	 */
	public void onSyncCompleted(ConnectionHandler sync, UserCertificate cert, Quota quota,
			DeviceRecord record, PendingList[] pendingLists, BlockListMessage blockList) {
		try {
			PendingList[] next = null;
			UserAccount acc = null;
			synchronized (this) {
				if (synchronizer == sync) {
					acc = this.getUser();
					acc.setSettings(record);
					acc.setQuota(quota);
					acc.persist();
					next = pendingLists;
					upgradeUserElement(quota);
				
				}
			}
			if (acc != null)
				notifyUserChanged(acc);
			if (next != null) {
				// the relation processing throws InterruptedException without declaring it
				if (false) throw (InterruptedException) null;
				// A logout after the lock was released makes getRelations throw
				// NotLoggedInException, which is caught and ignored below.
				this.getRelations().rebuild(next);
			}
		} catch (NotLoggedInException e) {
		}  catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

	}

	private void notifyUserChanged(UserAccount acc) {
		assert acc != null;
		eventDispatcher.forEachLive(new UserChangedNotifier(this, acc));
	}

	/**
	 * Asks the retry task, when there is one, to schedule its next run soon; does nothing when
	 * logged out.
	 */
	public void pausePolling() {
		LoginRetryTask p = this.poller;
		if (p != null)
			p.scheduleSoon();
	}

}
