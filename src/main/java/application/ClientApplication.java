/*
 * Sets up and holds the one client application object kept by ApplicationManager, and gives static
 * access to its helpers. create takes the manager's lock, checks that no application exists yet,
 * then builds and registers the instance. The constructor wires the helpers from the settings, the
 * user manager, the network dispatcher and the model, and then registers the instance for shutdown
 * notices. The login, update and logout hooks forward to the static SessionHandler when one is
 * set, and login and logout also refresh the context manager. The static getters cast
 * ApplicationManager's application to this class, so they need create to have run first.
 */
package application;

import app.backup.BackupManager;
import app.dispatch.TrafficStats;
import app.dispatch2.ElementWriter;
import app.job.AbstractJob2;
import app.model2.IdentityModelService;
import app.net.settings.NetworkTuningSettings;
import app.scheduling.ShutdownListener;
import app.settings2.SettingsContext;

import client.tasks.ItemRefreshTask;
import client.tasks.UserSession;

import com.lanladex.application.ApplicationManager;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.domain.identity.users.UserAccount;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.loader.service.IApplicationInfo;
import com.lanladex.service.context.EPerspective;
import com.lanladex.service.misc.OnlineStatusInfo;
import com.lanladex.service.misc.OnlineStatusTracker;
import com.lanladex.service.misc.SessionHandler;
import com.lanladex.service.model.NotLoggedInModelException;
import com.lanladex.service.model.cache.OwnerKeyChecker;

import core.Services;

import obtained.DetailState;
import obtained.ObtainedContainer;

import queue.SharedQueue;

public class ClientApplication extends core.SystemInfo implements ShutdownListener {


    private TrafficStats userBackend;

    private NetworkTuningSettings preferences;

    private IdentityModelService mediaCache;

    private UserSession networkHandler;

    private ElementWriter itemCache;

    private DetailState searchIndex;

    static SessionHandler eventListener;

    private ItemRefreshTask localStore;
    
    private OnlineStatusTracker stats = new OnlineStatusTracker(environment);

    public static boolean isInitialized() {
        // The instanceof check makes this false when some other application type is registered,
        // whereas getInstance would throw ClassCastException in that case.
        return ApplicationManager.hasApplication() && ApplicationManager.getApplication() instanceof ClientApplication;
    }

    public static ClientApplication create(SettingsContext settings, IApplicationInfo appInfo, BackupManager backupManager,
            boolean id) {
        ApplicationManager manager = ApplicationManager.getInstance();
        // Holding the manager's lock across the check and setApplication means two concurrent
        // create calls cannot both pass checkNotInitialized.
        synchronized (manager) {
            manager.checkNotInitialized();
            ClientApplication application = new ClientApplication(settings, appInfo, backupManager, id);
            manager.setApplication(application);
            return application;
        }
    }

    protected ClientApplication(SettingsContext settings, IApplicationInfo appInfo, BackupManager backupManager,
            boolean id) {
        super(settings, appInfo, backupManager, false);

        this.preferences = settings.getSettings().getNetworkSettings();
        
        this.itemCache = new ElementWriter();
        
        networkHandler = new UserSession(getUserManager());
        userBackend = environment.getNetwork().getDispatcher().getTrafficStats();
        
        // The id flag only decides whether mediaCache is built; with false, getMediaCache returns
        // null.
        if (id) {
            mediaCache = new IdentityModelService((getUserManager()));
        }
        this.localStore = new ItemRefreshTask(getModel().getItemStore());

        // Ensure that this applications recieves notifications about shutdown
        ApplicationManager.getInstance().registerShutdownListener(this);
    }

    public static IdentityModelService getMediaCache() {
        return ClientApplication.getInstance().mediaCache;
    }

    @Override
    public void onStart() {
        // The status message is queued before the superclass start logic runs.
        SharedQueue.getInstance().enqueue(new OnlineStatusInfo());
        super.onStart();
    }

    public static ClientApplication getInstance() {
        return (ClientApplication) ApplicationManager.getApplication();
    }

    public static UserSession getNetworkHandler() {
        return getInstance().networkHandler;
    }

    public void shutdown(ApplicationRuntimeException error) {
        if (error != null && error.isUnexpected()) {
        }
    }

    /**
     * Called when a user logs in.
     */
    public void onLogin(UserAccount user) {
        // The null check lets these hooks run when no SessionHandler is installed.
        if (eventListener != null) {
            eventListener.setUser(user);
        }
        getContext().getManager().refresh();

    }

    public void onUserUpdate(UserAccount user) {
        if (eventListener != null) {
            eventListener.removeUser(user);
        }
    }

    /**
     * Called when a user logs out; drops the search index.
     */
    public void onLogout(UserAccount user) {
        // Clearing under this lock pairs with the synchronized search method, so a logout cannot
        // drop the index while a search is using it; the next search builds a fresh DetailState.
        synchronized (this) {
            searchIndex = null;
        }

        getContext().getManager().refresh();

        if (eventListener != null) {
            eventListener.clear();
        }
    }

    /**
     * The index is created lazily, and null or empty origins fall back to the perspective's local
     * search keys; for example, search(p) with no keys gets a zero-length array and uses
     * p.getLocalSearchKeys().
     */
    public synchronized ObtainedContainer search(EPerspective perspective, ElementKey... origins) {
        if (searchIndex == null) {
            searchIndex = new DetailState();
        }
        if (origins == null || origins.length == 0) {
            origins = perspective.getLocalSearchKeys();
        }
        return new ObtainedContainer(searchIndex, origins);
    }


    public static ElementWriter getItemCache() {
        return ClientApplication.getInstance().itemCache;
    }

    public static SessionHandler getEventListener() {
        return eventListener;
    }

    /**
     * The user manager's NotLoggedInException is wrapped, keeping the original as the cause, so
     * callers catch the model-level exception instead.
     */
    public static UserAccount getLoggedInUser() throws NotLoggedInModelException {
        try {
            return Services.getUserManager().getUser();
        } catch (NotLoggedInException e) {
            throw new NotLoggedInModelException(e);
        }
    }

    public static void notifyCacheChange(OwnerKeyChecker cachedResource) {

        SessionHandler eventListener = getEventListener();
        if (eventListener != null) {
            eventListener.addCacheEntry(cachedResource);
        }

    }

    public boolean isEmpty(){
       
        // This is true only when the transfer queue size is exactly zero.
        if(Services.getTransfers().getQueue().size() == 0){
            return true;
        }
        return false;
        
    }
    
    public boolean isNothingVisible(){
       AbstractJob2 job = Services.getTransfers().getCurrentDownload();
       // A current download that is not hidden makes this false at once; otherwise the result
       // depends only on whether there are pending jobs.
       if(job != null && !job.getStatus().isHidden())
               return false;
       if(Services.getTransfers().getPendingJobs().isEmpty()) return true;
        return false;
    }

}
