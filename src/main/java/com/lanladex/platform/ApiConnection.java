package com.lanladex.platform;

import app.commands.ApiCommands;
import com.lanladex.api.ApiEventHandler;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.ApiProtocol;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.api.EventApiMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One api caller's connection: reads its commands (ApiProtocol frames), runs each through
 * ApiCommands and writes back the answer or the error. It is the event handler of the messages
 * that come in on it: registerEventChannel opens a connection to the caller's address and port on
 * which the events are written.
 */
class ApiConnection implements Runnable, ApiEventHandler {

	private static final Logger log = Logger.getLogger(ApiConnection.class.getName());

	private final ApiServer server;

	private final ApiCommands commands;

	private final Socket socket;

	private Socket eventSocket;

	private DataOutputStream eventOut;

	ApiConnection(ApiServer server, ApiCommands commands, Socket socket) {
		this.server = server;
		this.commands = commands;
		this.socket = socket;
	}

	public void run() {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			while (true) {
				ByteBuffer frame;
				try {
					frame = ApiProtocol.readFrame(in);
				} catch (EOFException e) {
					return;
				}
				int sequenceNumber = frame.getInt();
				byte kind = frame.get();
				if (kind != ApiProtocol.COMMAND) {
					ApiProtocol.writeError(out, sequenceNumber, new CommandExecutionException(1, "Not a command: kind " + kind));
					continue;
				}
				ApiMessage request;
				try {
					request = ApiMessage.createFromData(frame);
				} catch (RuntimeException e) {
					ApiProtocol.writeError(out, sequenceNumber, new CommandExecutionException(1, "Malformed command: " + e));
					continue;
				}
				request.setSequenceNumber(sequenceNumber);
				request.setEventHandler(this);
				server.enter();
				try {
					execute(out, request);
				} finally {
					server.leave();
				}
			}
		} catch (IOException e) {
			log.log(Level.FINE, "api connection ended", e);
		} finally {
			close();
		}
	}

	private void execute(DataOutputStream out, ApiMessage request) throws IOException {
		int sequenceNumber = request.getSequenceNumber();
		ApiMessage answer;
		try {
			if (request.getItems().length == 0 || !(request.getItem(0) instanceof String))
				throw new CommandExecutionException(1, "Item 0 must be the name of the command");
			answer = commands.execute(request);
			if (answer == null)
				answer = new ApiMessage();
		} catch (CommandExecutionException e) {
			ApiProtocol.writeError(out, sequenceNumber, e);
			return;
		} catch (RuntimeException e) {
			// wrong argument types or counts surface here (a cast or an index out of bounds)
			log.log(Level.WARNING, "api command failed: " + request, e);
			ApiProtocol.writeError(out, sequenceNumber, new CommandExecutionException(0, e.toString()));
			return;
		}
		try {
			ApiProtocol.writeMessage(out, ApiProtocol.ANSWER, sequenceNumber, answer);
		} catch (IllegalArgumentException e) {
			ApiProtocol.writeError(out, sequenceNumber, new CommandExecutionException(0, "Answer cannot be sent: " + e.getMessage()));
		}
	}

	public synchronized void registerEventChannel(String address, int port) throws IOException {
		Socket channel = new Socket(address, port);
		closeEventChannel();
		eventSocket = channel;
		eventOut = new DataOutputStream(new BufferedOutputStream(channel.getOutputStream()));
	}

	public synchronized void writeEvent(EventApiMessage event, int sequenceNumber) throws IOException {
		if (eventOut == null)
			throw new IOException("No event channel registered");
		ApiProtocol.writeEvent(eventOut, sequenceNumber, event);
	}

	private synchronized void closeEventChannel() {
		if (eventSocket != null) {
			try {
				eventSocket.close();
			} catch (IOException e) {
				// already gone
			}
			eventSocket = null;
			eventOut = null;
		}
	}

	void close() {
		closeEventChannel();
		try {
			socket.close();
		} catch (IOException e) {
			// already gone
		}
	}
}
