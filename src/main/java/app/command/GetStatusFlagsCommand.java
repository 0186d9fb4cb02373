/*
 * Gathers nine status flags from the service locator, the settings, the application manager and
 * the network handler, and returns them as Booleans in a fixed order. Callers read the flags by
 * position, so adding or reordering one changes the reply format. The request is never read, so no
 * session id is checked.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.application.ApplicationManager;

import application.ClientApplication;
import command.Command;
import services.ServiceLocator;
import preferences.Settings;
import app.upload.NodeUpload;

class GetStatusFlagsCommand extends Command {
	final SessionCommands owner;

	GetStatusFlagsCommand(SessionCommands commander, final String name) {
		super(name);
		owner = commander;
	}

	@Override
	public ApiMessage execute(ApiMessage request) {
		Boolean isDaemonStarted = Boolean.valueOf(ServiceLocator.isInitialized());
		Boolean isSessionOpen = Boolean.valueOf(ServiceLocator.getSession().isLoggedIn());
		// A null from takeItem gives false, because instanceof is false for null.
		Boolean isUpload = Boolean.valueOf(ServiceLocator.getUploadManager().takeItem() instanceof NodeUpload);
		Boolean hasUploads = Boolean.valueOf(ServiceLocator.getUploadManager().getPendingJobs().size() > 0);
		Boolean honourLimits = Boolean.valueOf(Settings.getInstance().isHonourLimits());
		// hasPause is the inverse of the application manager's running state.
		Boolean hasPause = Boolean.valueOf(!(ApplicationManager.getInstance().isRunning()));
		Boolean isOnline = Boolean.valueOf(Settings.getInstance().getNetworkStatus().isOnline());
		Boolean hasInit = 	Boolean.valueOf(Settings.getInstance().getConnectionState().isConnected());
		Boolean isReady = Boolean.valueOf(ClientApplication.getNetworkHandler().isReady());
	
		return new ApiMessage(isDaemonStarted, isSessionOpen, isUpload, hasUploads, honourLimits, hasPause, isOnline, hasInit, isReady);
	}
}
