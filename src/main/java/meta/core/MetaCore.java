/*
 * Builds and owns the metadata storage stack: two on-disk map databases, a stamp store, an
 * approved element cache over them, a transactional cache on top, and a transaction monitor that
 * ties them to an event bus. Other code reaches elements through it, either by resolving a file
 * path from its root name or by loading and refreshing elements from links. Links that carry data
 * are decrypted through ElementDecryptTask. It registers for application shutdown and closes both
 * databases there. After an unexpected shutdown it sets a flag so the next construction clears
 * them. start starts the monitor.
 */
package meta.core;

import app.element.ElementAccessPolicy;
import app.element.ContainerElement;
import app.element.Element;
import app.element.GroupElement;

import app.rpc.command.ServerCommandApi;
import app.rpc.command.ServerCommandDispatcher;
import app.scheduling.ShutdownListener;
import preferences.Settings;
import app.settings.UserDirectories;
import app.settings2.SettingsContext;
import config.SettingsProvider;
import app.sync2.SynchronizerRegistry;
import com.lanladex.common.domain.LatencyTracker;

import com.lanladex.application.ApplicationManager;
import com.lanladex.application.resources.Messages;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.common.tools.ProgressListener;
import com.lanladex.common.tools.TaskAbortedException;
import com.lanladex.domain.meta.event.ElementEventAdapter;
import com.lanladex.domain.meta.event.ElementEventListener;
import com.lanladex.domain.meta.event.EventManager;
import com.lanladex.domain.meta.exception.NoMatchFoundElementException;
import com.lanladex.domain.meta.exception.NotLoggedInException;
import com.lanladex.domain.meta.storage.ElementRemover;
import com.lanladex.domain.meta.storage.database.approved.ElementCache;
import com.lanladex.domain.meta.storage.database.stamp.StampStore;
import com.lanladex.domain.meta.transactions.helper.ContentUploader;

import transaction2.TransactionListener;
import transaction3.TransactionMonitor;
import crypto2.SignatureKeys;
import database.support.LogExceptionsStrategy;
import element.cache.ElementIdAllocator;
import element.cache.TransactionalElementCache;
import services.ServiceLocator;

import solrira.MultiMapDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class MetaCore implements ShutdownListener {

    /**
     * Both databases live in the meta directory under the names MetaB and Stamps; shutdown closes
     * them and a reset clears them.
     */
    private MultiMapDatabase metaDb;
    private MultiMapDatabase stampDb;
    private final ElementIdAllocator eventHandler;
    private StampStore stampStore;
    private TransactionMonitor synchronizer;
    private ElementCache approvedDatabase;
    /**
     * Package-private so CoreKeyBearerProvider can open elements through it directly.
     */
    TransactionalElementCache elementCache;
    private EventManager eventBus;
    private ServerCommandApi listeners;
    private ServerCommandApi secondaryListeners;
    private SynchronizerRegistry scheduler;
    private ElementRemover storage;
    private TransactionListener keyRing;

    public MetaCore(final runtime.ServiceContext locator, final SettingsContext settings) {
        try {
            final UserDirectories manager = settings.getManager();
            this.eventHandler = new ElementIdAllocator(locator);
            this.metaDb = new MultiMapDatabase(new LogExceptionsStrategy(), manager.getMetaDir(), "MetaB");
            this.stampDb = new MultiMapDatabase(new LogExceptionsStrategy(), manager.getMetaDir(), "Stamps");

            // the flag is set when the previous run shut down unexpectedly
            final Settings appSettings = settings.getSettings();
            // Clears both databases before any store is built over them, then clears the flag and
            // saves, so the reset runs once per unexpected shutdown.
            if (appSettings.getGeneralSettings().isDatabaseResetRequired()) {
                try {
                    this.metaDb.clear();
                    this.stampDb.clear();
                    appSettings.getGeneralSettings().setDatabaseResetRequired(false);
                    appSettings.save();
                } catch (final Exception e) {
                    throw new ApplicationRuntimeException(e);
                }
            }

            this.listeners = new ServerCommandDispatcher();
            this.secondaryListeners = new ServerCommandDispatcher();
            this.eventBus = new EventManager();
            this.scheduler = new SynchronizerRegistry(this.eventBus);
            this.storage = new ElementRemover();
            // Construction order matters: the stamp store needs the remover and the stamp
            // database, the approved cache needs the meta database and the stamp store, and the
            // transactional cache and monitor build on those.
            this.stampStore = new StampStore(this.storage, this.stampDb, settings.getSettings().getGeneralSettings());
            this.approvedDatabase = new ElementCache(this.metaDb, this.stampStore);
            this.elementCache = new TransactionalElementCache(this.approvedDatabase);
            this.synchronizer = new TransactionMonitor(this.stampStore, this.approvedDatabase, this.elementCache, this.eventBus, false);
            // Installs this core's provider only when none is set, so a later MetaCore leaves the
            // first provider in place.
            if (AbstractSignedMessage.getKeyBearerProvider() == null) {
                AbstractSignedMessage.setKeyBearerProvider(new CoreKeyBearerProvider(this));
            }
            ApplicationManager.getInstance().registerShutdownListener(this);
        } catch (final Throwable _ex) {
            // Passes any failure on unchanged through rethrow, so checked exceptions leave the
            // constructor without being declared or wrapped.
            throw rethrow(_ex);
        }
    }

    public StampStore getStampStore() {
        return this.stampStore;
    }

    public TransactionMonitor getSynchronizer() {
        return this.synchronizer;
    }

    public TransactionalElementCache getElementCache() {
        return this.elementCache;
    }

    public EventManager getEventBus() {
        return this.eventBus;
    }

    public LatencyTracker getCryptoSuite() {
        return ServiceLocator.getInstance().getSession().getLatencyTracker();
    }

    public GroupElement getSessionContext() {
        return ServiceLocator.getInstance().getSessionContext();
    }

    /**
     * When no one is logged in, the anonymous root key is returned instead of failing.
     */
    public ElementKey getCurrentRootKey() {
        try {
            return ServiceLocator.getInstance().getAccount().getRootKey();
        } catch (final NotLoggedInException e) {
            return ElementKey.ANONYMOUS_ROOT_KEY;
        }
    }

    public ContentUploader getTransactionHelper() throws NotLoggedInException {
        return ServiceLocator.getInstance().getSession().getTransactionHelper();
    }

    public ElementCache getApprovedDatabase() {
        return this.approvedDatabase;
    }

    /**
     * Resolves a path by using its first name to find a root key, opening that root container,
     * then asking each container for the next child. For a/b/c, a gives the root, b must be a
     * container, and c is returned as found; a one-name path returns the root itself.
     */
    public Element resolve(final FilePath path, final boolean fetchContent, final ProgressListener progressListener) throws NoMatchFoundElementException {

        assert path != null;
        assert path.size() >= 1;

        final FilePath workingPath = path.clone();
        final FileName nextToResolve = workingPath.removeFirst();
        FileName toResolve = nextToResolve;

        ContainerElement current;
        try {
            // keeps the catch below valid; the root key lookup declares no IOException
            if (false) throw (IOException) null;
            final KeyKey rootkeykey = ServiceLocator.getInstance().lookupRootKey(nextToResolve);

            // && binds tighter than ||, so the path is rejected when the root is unknown, or when
            // a second name exists and is a system file.
            if (rootkeykey == null || workingPath.size() > 0 && workingPath.getFirstName().isSystemFile()) {
                throw new NoMatchFoundElementException(false, nextToResolve.toString());
            }
            try {
                // the calls below throw NotLoggedInException without declaring it
                if (false) {
                    throw (NotLoggedInException) null;
                }
                // Opens through the core held by the service locator rather than through this
                // instance.
                current = (ContainerElement) ServiceLocator.getMetaCore().getElementCache().openElement(null, rootkeykey, fetchContent);

                while (true) {
                    if (workingPath.size() <= 0) {
                        return current;
                    }
                    if (progressListener != null) {
                        progressListener.onMessage(Messages.format("MetaCore.NameFound", current.getName()));
                    }

                    toResolve = workingPath.removeFirst();

                    final Element child = current.findChild(toResolve, fetchContent);
                    // The last name is returned whatever its type; only intermediate names must be
                    // containers.
                    if (workingPath.size() <= 0) {
                        return child;
                    } else if (child instanceof ContainerElement) {
                        current = (ContainerElement) child;
                    } else {
                        throw new NoMatchFoundElementException(current, toResolve.toString());
                    }
                }

            } catch (final NotLoggedInException e) {
                // The true flag marks a failure caused by not being logged in, unlike the false
                // used for unknown names.
                throw new NoMatchFoundElementException(true, nextToResolve.toString());
            } catch (final TaskAbortedException e) {
                // the progress listener aborted the resolution
                throw new ApplicationRuntimeException(e);
            }

        } catch (final IOException e1) {
            e1.printStackTrace();
            throw new NoMatchFoundElementException(false, nextToResolve.toString());
        }
    }

    /**
     * Links with data get a decrypt task for the cache to apply; links without data pass a null
     * operation.
     */
    public void notifyElement(final ElementLink element, final ElementEventListener listener) {
        final ElementDecryptTask operation = element.getData() == null ? null : new ElementDecryptTask(element);
        this.getElementCache().fireEvent(operation, element.getKeyPair(), listener);

    }

    public Element loadElement(final ElementLink element) {
        Element result;
        if (element.getData() == null) {
            // Without data, the access policy element for the primary key is invalidated first,
            // then the element is opened without content.
            final ElementAccessPolicy user = (ElementAccessPolicy) getElementCache().openElement(null, new KeyKey(element.getPrimaryKey()), true);
            user.invalidate();
            result = (Element) getElementCache().openElement(null, element.getKeyPair(), false);
        } else {
            // With data, the element is opened through a decrypt task that applies the link's
            // data.
            final ElementDecryptTask decryptOp = new ElementDecryptTask(element);
            result = (Element) getElementCache().openElement(decryptOp, element.getKeyPair(), false);
        }

        return result;
    }

    public ElementIdAllocator getEventHandler() {
        return this.eventHandler;
    }

    public void start() {
        this.synchronizer.start();
    }

    /**
     * Closes both databases; an unexpected exception sets the reset flag and saves it, so the next
     * MetaCore clears them.
     */
    public void shutdown(final ApplicationRuntimeException exception) {
        this.metaDb.close();
        this.stampDb.close();
        if (exception.isUnexpected()) {
            final Settings appSettings = SettingsProvider.getSettings();
            appSettings.getGeneralSettings().setDatabaseResetRequired(true);
            appSettings.save();
        }
    }

    public SynchronizerRegistry getScheduler() {
        return this.scheduler;
    }

    public TransactionListener getKeyRing() {
        return this.keyRing;
    }

    public void refreshElements(final ElementKey root, final ArrayList elementNames, final ElementLink[] concurrentUpdates, final boolean stampRefresh) {
        // filterAccessible may return null, and then no element is notified.
        final ArrayList links = this.getStampStore().filterAccessible(root, elementNames, concurrentUpdates);
        // A stamp refresh uses StampInvalidator so each available element has its stamp refreshed;
        // otherwise a plain adapter is used.
        final ElementEventAdapter listener = stampRefresh ? new StampInvalidator(this) : new ElementEventAdapter();
        if (links != null) {
            // The loop body is empty; notifyElement runs in the update clause once for each link.
            for (final Iterator i = links.iterator(); i.hasNext(); notifyElement((ElementLink) i.next(), listener)) {
                continue;
            }
        }
    }

    public AbstractSignedMessage getSignatureProvider() {
        try {
            // the calls below throw NotLoggedInException without declaring it
            if (false) {
                throw (NotLoggedInException) null;
            }
            return getSessionContext().getSignature();
        } catch (final NotLoggedInException e) {
            // Falls back to a newly created signer when not logged in.
            return SignatureKeys.createSigner();
        }
    }

    public ServerCommandApi getListeners() {
        return this.listeners;
    }

    public ServerCommandApi getSecondaryListeners() {
        return this.secondaryListeners;
    }

    /**
     * The unchecked cast to T lets any Throwable be thrown without a checked declaration, and the
     * RuntimeException return type lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable x) throws T {
        throw (T) x;
    }

}
