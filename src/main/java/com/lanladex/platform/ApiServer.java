package com.lanladex.platform;

import app.commands.ApiCommands;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves api callers on this machine's loopback address: every accepted connection gets its own
 * ApiConnection thread.
 */
public class ApiServer implements Runnable {

	private final ApiCommands commands;

	private final ServerSocket serverSocket;

	private final List<ApiConnection> connections = new ArrayList<ApiConnection>();

	private int count;

	/** the number of commands being executed and answered */
	private int busy;

	/**
	 * Binds the loopback address at the given port (0 picks a free one).
	 */
	public ApiServer(ApiCommands commands, int port) throws IOException {
		this.commands = commands;
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	synchronized void enter() {
		busy++;
	}

	synchronized void leave() {
		busy--;
		notifyAll();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void start() {
		Thread thread = new Thread(this, "Api Server");
		thread.setDaemon(true);
		thread.start();
	}

	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				final ApiConnection connection = new ApiConnection(this, commands, socket);
				synchronized (connections) {
					connections.add(connection);
				}
				Thread thread = new Thread(new Runnable() {
					public void run() {
						try {
							connection.run();
						} finally {
							synchronized (connections) {
								connections.remove(connection);
							}
						}
					}
				}, "Api Connection " + (++count));
				thread.setDaemon(true);
				thread.start();
			} catch (SocketException e) {
				// closed by stop
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops accepting callers, lets the commands being answered finish (at most two seconds) and
	 * closes the connections.
	 */
	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		synchronized (this) {
			long end = System.currentTimeMillis() + 2000;
			try {
				while (busy > 0 && System.currentTimeMillis() < end)
					wait(Math.max(1, end - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (connections) {
			for (ApiConnection connection : connections)
				connection.close();
			connections.clear();
		}
	}
}
