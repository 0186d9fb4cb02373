package core;

import app.backup.BackupManager;
import app.content2.ContentService;
import app.net.NetworkServices;
import app.settings2.SettingsContext;

import bus.MessageBus;

import com.lanladex.application.Application;
import com.lanladex.domain.identity.IdentityService;
import com.lanladex.loader.service.IApplicationInfo;

import meta.core.MetaCore;
import registry.ServiceRegistry;
import services.ServiceLocator;

/**
 * The application with the program's services: it creates the network environment (unless one
 * was registered with the service locator before), the meta core, the content service and the
 * identity service, and registers them there. onStart starts them and the network services.
 */
public abstract class SystemInfo extends Application {

	/**
	 * The network environment.
	 */
	protected final ServiceContext environment;

	private final BackupManager backupManager;

	private final boolean server;

	private final MetaCore metaCore;

	private final ContentService contentService;

	private final IdentityService identityService;

	private final Model model;

	protected SystemInfo(SettingsContext settings, IApplicationInfo info, BackupManager backupManager, boolean server) {
		super(settings, info);
		this.backupManager = backupManager;
		this.server = server;
		ServiceContext network = ServiceLocator.find(ServiceContext.class);
		if (network == null) {
			network = new NetworkEnvironment(settings, backupManager);
			ServiceLocator.register(network);
		}
		this.environment = network;
		this.metaCore = new MetaCore(new runtime.ServiceContext(backupManager), settings);
		ServiceLocator.register(metaCore);
		// the content service registers itself
		this.contentService = new ContentService(new ServiceRegistry(), settings.getManager());
		this.identityService = new IdentityService(metaCore, environment, settings.getManager().getRootDir());
		ServiceLocator.register(identityService);
		this.model = new Model(backupManager);
		ServiceLocator.register(this);
	}

	/**
	 * @return the running application's services, or null before one was created
	 */
	public static SystemInfo getInstance() {
		return ServiceLocator.find(SystemInfo.class);
	}

	public void onStart() {
		if (environment instanceof NetworkEnvironment)
			((NetworkEnvironment) environment).start();
		NetworkServices.initialize(getContext());
		metaCore.start();
		contentService.onInit();
	}

	/**
	 * The message bus this machine talks to the network through.
	 */
	public MessageBus getNetwork() {
		return environment.getMessageBus();
	}

	public IdentityService getUserManager() {
		return identityService;
	}

	public ContentService getContentService() {
		return contentService;
	}

	public pool.TransferPool getTransferPool() {
		return contentService.getTransferPool();
	}

	public MetaCore getMetaCore() {
		return metaCore;
	}

	public BackupManager getBackupManager() {
		return backupManager;
	}

	public boolean isServer() {
		return server;
	}

	public Model getModel() {
		return model;
	}

	/**
	 * The stores of the application's data model.
	 */
	public static class Model {

		private final BackupManager itemStore;

		Model(BackupManager itemStore) {
			this.itemStore = itemStore;
		}

		/**
		 * The store of the backup folders' keys.
		 */
		public BackupManager getItemStore() {
			return itemStore;
		}
	}
}
