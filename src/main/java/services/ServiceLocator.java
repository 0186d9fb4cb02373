package services;

import app.content2.ContentService;
import app.element.Element;
import app.element.GroupElement;
import app.identity.rpc.IdentityServiceApi;
import app.notifications2.SessionNotifier;
import app.rpc.command.ServerCommandApi;
import app.sharing.ShareManager;
import app.upload2.UploadManager;

import cache2.DiskCache;

import com.lanladex.domain.identity.IdentityService;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.UserSession;
import com.lanladex.domain.identity.services.score.ScoreManager;
import com.lanladex.domain.identity.relation.RelationManager;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.domain.meta.exception.NoMatchFoundElementException;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.storage.database.stamp.StampStore;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;

import app.scheduling.Scheduler;

import com.lanladex.domain.meta.storage.database.approved.ElementCache;

import element.cache.ElementIdAllocator;
import element.cache.TransactionalElementCache;
import meta.core.MetaCore;
import transaction3.TransactionMonitor;
import userstore.UserStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * The one place where the program's services are found. Each service registers itself (or is
 * registered by the application that creates it) under its own class and every superclass and
 * interface; the getters hand out the registered objects or the parts the core services own.
 * A getter for a service that has not been created throws IllegalStateException; isInitialized
 * tells whether the core services exist.
 */
public final class ServiceLocator {

	private static final ServiceLocator INSTANCE = new ServiceLocator();

	private static final ErrorHandler errorHandler = new ErrorHandler();

	/**
	 * Runs work off the caller's thread, on the transaction monitor's thread (the element cache
	 * entries are filled there only).
	 */
	private static final Executor executor = new Executor() {
		public void execute(Runnable task) {
			getTransactionMonitor().runLater(task);
		}
	};

	private static final Map<Class<?>, Object> services = new LinkedHashMap<Class<?>, Object>();

	private ServiceLocator() {
	}

	public static ServiceLocator getInstance() {
		return INSTANCE;
	}

	public static ServiceLocator get() {
		return INSTANCE;
	}

	public static ServiceLocator services() {
		return INSTANCE;
	}

	/**
	 * The groups the callers ask for (services, storage, domain) are all this one hub.
	 */
	public static ServiceLocator getServices() {
		return INSTANCE;
	}

	public static ServiceLocator getStorage() {
		return INSTANCE;
	}

	public static ServiceLocator getStorageService() {
		return INSTANCE;
	}

	public static ServiceLocator getDomain() {
		return INSTANCE;
	}

	public static ServiceLocator getDomainServices() {
		return INSTANCE;
	}

	/**
	 * Registers a service under its class, superclasses and interfaces. A later registration of
	 * the same type replaces the earlier one.
	 */
	public static void register(Object service) {
		if (service == null)
			throw new IllegalArgumentException("service is null");
		synchronized (services) {
			for (Class<?> c = service.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				services.put(c, service);
				for (Class<?> i : c.getInterfaces()) {
					putInterface(i, service);
				}
			}
		}
	}

	private static void putInterface(Class<?> i, Object service) {
		services.put(i, service);
		for (Class<?> s : i.getInterfaces())
			putInterface(s, service);
	}

	/**
	 * Removes the service from every type it was registered under.
	 */
	public static void unregister(Object service) {
		synchronized (services) {
			services.values().removeIf(s -> s == service);
		}
	}

	/**
	 * @return the registered service of that type, or null
	 */
	public static <T> T find(Class<T> type) {
		synchronized (services) {
			return type.cast(services.get(type));
		}
	}

	/**
	 * @return the registered service of that type
	 * @throws IllegalStateException if no such service was registered
	 */
	public static <T> T lookup(Class<T> type) {
		T service = find(type);
		if (service == null)
			throw new IllegalStateException(type.getSimpleName() + " is not running");
		return service;
	}

	/**
	 * True once the meta core exists.
	 */
	public static boolean isInitialized() {
		return find(MetaCore.class) != null;
	}

	/**
	 * Drops every service (at shutdown and between tests).
	 */
	public static void clear() {
		synchronized (services) {
			services.clear();
		}
	}

	/**
	 * Tells of errors that lose the user's work.
	 */
	public static ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * The log of events the user should know of.
	 */
	public static ErrorHandler getEventLog() {
		return errorHandler;
	}

	public static ErrorHandler getErrorReporter() {
		return errorHandler;
	}

	public static Executor executor() {
		return executor;
	}

	// the meta core and the parts it owns

	public static MetaCore getCore() {
		return lookup(MetaCore.class);
	}

	public static MetaCore getMetaCore() {
		return getCore();
	}

	public static MetaCore getMetaService() {
		return getCore();
	}

	public static StampStore getStampStore() {
		return getCore().getStampStore();
	}

	public static TransactionMonitor getTransactionMonitor() {
		return getCore().getSynchronizer();
	}

	public static TransactionalElementCache getTransactionalElementCache() {
		return getCore().getElementCache();
	}

	/**
	 * The element at a path (its first name is a user or group name).
	 */
	public static Element findElement(FilePath path, boolean fetchContent, ProgressListener listener) throws NoMatchFoundElementException {
		return getCore().resolve(path, fetchContent, listener);
	}

	/**
	 * Refreshes the named elements under the root from the servers (see MetaCore.refreshElements).
	 */
	public static void reload(ElementKey root, ArrayList elementNames, ElementLink[] concurrentUpdates, boolean stampRefresh) {
		getCore().refreshElements(root, elementNames, concurrentUpdates, stampRefresh);
	}

	public static TransactionalElementCache getElementCache() {
		return getCore().getElementCache();
	}

	public static TransactionalElementCache getResolver() {
		return getCore().getElementCache();
	}

	public static TransactionalElementCache elementService() {
		return getCore().getElementCache();
	}

	/**
	 * Resolves elements through the cache of the running transactions.
	 */
	public static TransactionalElementCache getElementResolver() {
		return getCore().getElementCache();
	}

	/**
	 * The link key of the elements that hang at the top: the root of the user logged in, or the
	 * anonymous root.
	 */
	public static ElementKey getDefaultLinkKey() {
		return getCore().getCurrentRootKey();
	}

	/**
	 * The cache of approved elements, which requests elements from the META server.
	 */
	public static ElementCache getElementServer() {
		return getCore().getApprovedDatabase();
	}

	public static ElementCache getElementLoader() {
		return getCore().getApprovedDatabase();
	}

	/**
	 * The store of the approved elements.
	 */
	public static ElementCache getElementStore() {
		return getCore().getApprovedDatabase();
	}

	/**
	 * The queue that runs the transactions and commits them.
	 */
	public static TransactionMonitor getTransactionQueue() {
		return getCore().getSynchronizer();
	}

	/**
	 * The allocator of this machine's element ids, which also resolves id conflicts.
	 */
	public static ElementIdAllocator getIdAllocator() {
		return getCore().getEventHandler();
	}

	/**
	 * New element keys come from the allocator of this machine's ids.
	 */
	public static ElementIdAllocator getKeyFactory() {
		return getIdAllocator();
	}

	public static ElementIdAllocator getMachines() {
		return getIdAllocator();
	}

	public static ElementIdAllocator getConflictResolver() {
		return getIdAllocator();
	}

	public static EventManager getEventManager() {
		return getCore().getEventBus();
	}

	public static EventManager getEventBus() {
		return getEventManager();
	}

	public static ServerCommandApi getServerCommandApi() {
		return getCore().getListeners();
	}

	/**
	 * The commands to the META server.
	 */
	public static ServerCommandApi getMetaServer() {
		return getCore().getListeners();
	}

	// the content service

	public static ContentService getContentService() {
		return lookup(ContentService.class);
	}

	public static ContentService getContentServices() {
		return getContentService();
	}

	public static DiskCache getCacheManager() {
		return getContentService().getLocalStore();
	}

	/**
	 * The directory of the local disk cache.
	 */
	public static File getCacheDirectory() {
		return getCacheManager().getDirectory();
	}

	public static UploadManager getUploadManager() {
		return getContentService().getSyncManager();
	}

	/** The content service also keeps the transfer jobs by element. */
	public static ContentService getTransferService() {
		return getContentService();
	}

	// the identity service

	public static IdentityService getIdentity() {
		return lookup(IdentityService.class);
	}

	public static IdentityService getIdentityService() {
		return getIdentity();
	}

	public static IdentityService getIdentityContext() {
		return getIdentity();
	}

	public static UserSession getSession() {
		return getIdentity().getSession();
	}

	public static IdentityServiceApi getIdentityApi() {
		return getIdentity().getTransport();
	}

	/**
	 * The account of the user logged in.
	 */
	public static UserAccount getAccount() throws NotLoggedInException {
		return getIdentity().getUser();
	}

	public static UserAccount getCurrentUser() throws NotLoggedInException {
		return getAccount();
	}

	public static ElementKey getRootKey() throws NotLoggedInException {
		return getAccount().getRootKey();
	}

	public static ShareManager getShareManager() {
		return getSession().getCache();
	}

	public static RelationManager getIdentityManager() throws NotLoggedInException {
		return getSession().getRelations();
	}

	/**
	 * The key of a user (or group) name: a key written as a string, a name known locally, or
	 * one the IDENTITY server knows; null if none.
	 */
	public static KeyKey lookupRootKey(FileName name) {
		return getIdentity().resolveKey(name);
	}

	public static KeyKey resolveKey(FileName name) {
		return getIdentity().resolveKey(name);
	}

	/**
	 * The group element of the user logged in; NotLoggedInException (undeclared) when none is.
	 */
	@lombok.SneakyThrows
	public static GroupElement getSessionContext() {
		return getIdentity().getUserElement();
	}

	public static GroupElement getUser() {
		return getSessionContext();
	}

	/**
	 * The root group of the tree: the group element of the user logged in.
	 */
	public static GroupElement getRootGroup() {
		return getSessionContext();
	}

	/**
	 * The handler of a transaction that brings none: the default policy.
	 */
	public static DefaultTransactionHandler getTransactionHandler() {
		return new DefaultTransactionHandler();
	}

	/**
	 * The account whose quota a commit is checked against: the user logged in; NotLoggedInException
	 * (undeclared) when none is.
	 */
	@lombok.SneakyThrows
	public static UserAccount getQuotaSource() {
		return getAccount();
	}

	/**
	 * The group key the links of the session hang under: the key of the user logged in, or the
	 * anonymous user.
	 */
	public static ElementKey getGroupKeyId() {
		return getSession().getUserKey();
	}

	// the items the program shows

	/**
	 * The model of the items shown for the elements, which finds the item of a key and reloads
	 * the items of changed folders.
	 */
	public static com.lanladex.service.model.ItemModel getDataManager() {
		return com.lanladex.service.model.ItemModel.getInstance();
	}

	public static com.lanladex.service.model.ItemModel getRepository() {
		return getDataManager();
	}

	/**
	 * Hears of links added, moved and removed, so the items shown for them are loaded again.
	 */
	public static com.lanladex.service.model.ItemModel getLinkTracker() {
		return getDataManager();
	}

	// the notifications of the session

	/**
	 * Polls the notifications of the session; refresh asks the servers again.
	 */
	public static SessionNotifier getStatusMonitor() {
		return lookup(SessionNotifier.class);
	}

	/**
	 * Hears of the keys that changed, moved or were deleted.
	 */
	public static SessionNotifier getChangeTracker() {
		return lookup(SessionNotifier.class);
	}

	/**
	 * The score service of the session, which knows which reputations are current.
	 */
	public static ScoreManager getScoreCache() {
		return getSession().getScoreService();
	}

	/**
	 * Hears of changed clearance lists, user elements and readable group clearances.
	 */
	public static SessionNotifier getNotificationService() {
		return lookup(SessionNotifier.class);
	}

	public static UserStore getUserStore() {
		return getIdentity().getFileStore();
	}

}
