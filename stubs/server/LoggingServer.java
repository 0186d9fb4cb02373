package server;

import app.message.MessageFactory;
import app.message.ProblemMessage;
import app.message.RegisterMessage;

import com.lanladex.common.rmi.exception.RemoteException;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import logging.LogEntry;
import protocol.codec.ByteWritable;
import protocol.codec.Message;

/**
 * Stand-in (not the service's code) for the LOGGING server, which takes the client's problem
 * reports: LoggingService sends each LogEntry (from ErrorReporter and ReportingLogHandler) in a
 * ProblemMessage (4), read here with the client's own MessageFactory, and reads back a
 * RegisterMessage (5), which resets the sender's report future. Each report is printed on this
 * side's output; neither message has an accessor for the entry, so its fields are read by name.
 */
public class LoggingServer implements ServerHandler
{
	private int reports;

	public synchronized ByteWritable handle(ByteBuffer request)
	{
		byte type = Message.peekType(request);
		if (type != 4) {
			throw new RemoteException("LOGGING stand-in does not answer type " + type);
		}
		LogEntry entry = (LogEntry) field(ProblemMessage.class, MessageFactory.readMessage(request), "problem1");
		System.out.println("LOGGING report " + ++reports + (entry == null ? ": (none)" : ": " + field(LogEntry.class, entry, "title")
				+ "\n" + field(LogEntry.class, entry, "message")));
		return new RegisterMessage();
	}

	private static Object field(Class<?> type, Object from, String name)
	{
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(from);
		} catch (ReflectiveOperationException e) {
			throw new RemoteException(e.toString());
		}
	}
}
