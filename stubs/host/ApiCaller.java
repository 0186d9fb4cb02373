package host;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.ApiProtocol;
import com.lanladex.api.EventApiMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Stand-in for the host program that drives the Lanladex daemon (not part of the project): an
 * example api caller. It sends one command with typed arguments to the running daemon on
 * 127.0.0.1 and prints the answer's items with their types, or the error code and message.
 * <p>
 * Usage: ApiCaller [-port N] [-events PORT] COMMAND [ARG ...]<br>
 * An argument is typed by a prefix: i:5 (Integer), l:5 (Long), b:true (Boolean), y:5 (Byte),
 * s:text (String); without a prefix it is a String. With -events, the caller first listens on
 * PORT, registers it as the connection's event channel (registerEventChannel), then sends the
 * command and prints the events that arrive within two seconds.
 */
public class ApiCaller {

	public static void main(String[] args) throws Exception {
		int port = 8093;
		int eventPort = -1;
		int i = 0;
		while (i < args.length - 1 && (args[i].equals("-port") || args[i].equals("-events"))) {
			if (args[i].equals("-port"))
				port = Integer.parseInt(args[i + 1]);
			else
				eventPort = Integer.parseInt(args[i + 1]);
			i += 2;
		}
		if (i >= args.length) {
			System.err.println("Usage: ApiCaller [-port N] [-events PORT] COMMAND [i:INT|l:LONG|b:BOOL|y:BYTE|s:TEXT|TEXT ...]");
			System.exit(2);
		}
		Object[] items = new Object[args.length - i];
		items[0] = args[i];
		for (int k = 1; k < items.length; k++)
			items[k] = parse(args[i + k]);

		Socket socket = new Socket(InetAddress.getLoopbackAddress(), port);
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			ServerSocket events = null;
			if (eventPort >= 0) {
				events = new ServerSocket(eventPort, 1, InetAddress.getLoopbackAddress());
				call(out, in, 1, new ApiMessage("registerEventChannel", "127.0.0.1", Integer.valueOf(events.getLocalPort())));
			}
			boolean ok = call(out, in, 2, new ApiMessage(items));
			if (events != null)
				printEvents(events);
			System.exit(ok ? 0 : 1);
		} finally {
			socket.close();
		}
	}

	static Object parse(String arg) {
		if (arg.length() > 1 && arg.charAt(1) == ':') {
			String value = arg.substring(2);
			switch (arg.charAt(0)) {
			case 'i': return Integer.valueOf(value);
			case 'l': return Long.valueOf(value);
			case 'b': return Boolean.valueOf(value);
			case 'y': return Byte.valueOf(value);
			case 's': return value;
			}
		}
		return arg;
	}

	/**
	 * Sends the message and prints its answer.
	 * 
	 * @return false if the answer is an error
	 */
	static boolean call(DataOutputStream out, DataInputStream in, int sequenceNumber, ApiMessage message) throws IOException {
		ApiProtocol.writeMessage(out, ApiProtocol.COMMAND, sequenceNumber, message);
		while (true) {
			ByteBuffer frame = ApiProtocol.readFrame(in);
			int seq = frame.getInt();
			byte kind = frame.get();
			if (seq != sequenceNumber)
				continue;
			if (kind == ApiProtocol.ERROR) {
				com.lanladex.api.CommandExecutionException e = ApiProtocol.readError(frame);
				System.out.println(message.getItem(0) + ": error " + e.getCode() + ": " + e.getMessage());
				return false;
			}
			ApiMessage answer = ApiMessage.createFromData(frame);
			System.out.println(message.getItem(0) + ": " + describe(answer));
			return true;
		}
	}

	static String describe(ApiMessage answer) {
		ArrayList<String> parts = new ArrayList<String>();
		for (Object item : answer.getItems())
			parts.add(item == null ? "null" : item.getClass().getSimpleName() + " " + item);
		return parts.isEmpty() ? "(empty)" : parts.toString();
	}

	static void printEvents(ServerSocket events) throws IOException {
		events.setSoTimeout(2000);
		try {
			Socket channel = events.accept();
			channel.setSoTimeout(2000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(channel.getInputStream()));
			while (true) {
				ByteBuffer frame = ApiProtocol.readFrame(in);
				int seq = frame.getInt();
				frame.get();
				System.out.println("event for command " + seq + ": " + EventApiMessage.createFromData(frame));
			}
		} catch (SocketTimeoutException e) {
			// no more events
		} catch (java.io.EOFException e) {
			// channel closed
		} finally {
			events.close();
		}
	}
}
