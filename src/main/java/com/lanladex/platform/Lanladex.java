package com.lanladex.platform;

import app.backup.BackupManager;
import app.commands.ApiCommands;
import app.commands.ConsoleApplication;
import app.scheduling.ShutdownListener;
import app.settings.AppDirectories;
import app.settings2.Settings;
import app.settings2.SettingsContext;
import application.ClientApplication;
import com.lanladex.application.ApplicationManager;
import com.lanladex.common.exception.ApplicationRuntimeException;

import java.util.concurrent.CountDownLatch;

/**
 * The start of the client daemon (the start class the loader names). It builds the application
 * in the order the code implies, runs the text commands among its arguments, and serves api
 * callers on the loopback address until the program is shut down (the shutdown command), when
 * the process ends.
 * <p>
 * Usage: Lanladex [-basepath DIR] [-noupdate] [-debug LEVEL] [-nogui] [COMMAND [ARGS]] ...
 */
public class Lanladex {

	/** The api port used while the property lanladex.apiport holds none. */
	public static final int DEFAULT_API_PORT = 8093;

	private final CountDownLatch down = new CountDownLatch(1);

	private ApiCommands commands;

	private ApiServer server;

	public static void main(String[] args) throws Exception {
		Lanladex lanladex = start(args);
		try {
			lanladex.getCommands().runCommandLine(args);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		System.exit(lanladex.awaitShutdown());
	}

	/**
	 * Builds and starts the application and its api server.
	 */
	public static Lanladex start(String[] args) throws Exception {
		final Lanladex lanladex = new Lanladex();
		// parses the arguments first: -debug sets the property the error reporter reads
		LanladexInfo info = new LanladexInfo(args);
		ApplicationManager manager = ApplicationManager.getInstance();
		// registered first, so it runs after every other shutdown listener
		manager.registerShutdownListener(new ShutdownListener() {
			public void shutdown(ApplicationRuntimeException e) {
				lanladex.down.countDown();
			}
		});

		AppDirectories dirs = AppDirectories.from(info);
		SettingsContext settings = Settings.initialize(manager, info, dirs, null);
		BackupManager backupManager = new BackupManager(settings);
		ClientApplication application = ClientApplication.create(settings, info, backupManager, true);
		new ConsoleApplication(System.out, info);

		ApiCommands api = new ApiCommands(info);
		api.registerBaseCommands(settings);
		api.registerTraderCommands(settings, backupManager);
		api.registerModules();
		lanladex.commands = api;

		ApiServer server = new ApiServer(api, findApiPort(info));
		server.start();
		lanladex.server = server;

		application.onStart();
		System.out.println("Lanladex " + info.getCompilationName() + " v" + info.getVersion() + " at "
				+ info.getBasePath() + ", api on 127.0.0.1:" + server.getPort());
		return lanladex;
	}

	/**
	 * The port setting (setPort) is the peer port of the message bus, which also stores the port
	 * it picked there, so the api does not take it.
	 * 
	 * @return the port of the property lanladex.apiport, else the default
	 */
	static int findApiPort(LanladexInfo info) {
		String property = info.getProperty("apiport");
		return property != null ? Integer.parseInt(property) : DEFAULT_API_PORT;
	}

	public ApiCommands getCommands() {
		return commands;
	}

	public int getApiPort() {
		return server.getPort();
	}

	/**
	 * Waits until the application has shut down, then stops the api server once it has answered
	 * the commands in hand (the shutdown command among them).
	 * 
	 * @return the exit code: 0, or 1 after an unexpected error
	 */
	public int awaitShutdown() throws InterruptedException {
		down.await();
		server.stop();
		ApplicationRuntimeException error = ApplicationManager.getInstance().getFatalError();
		return error == null || !error.isUnexpected() ? 0 : 1;
	}
}
