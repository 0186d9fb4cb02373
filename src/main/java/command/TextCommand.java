package command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Text commands are commands that take "Strings" instead of "ApiMessages"
 * and write their output to a PrintStream.
 */
public abstract class TextCommand extends Command {

	/**
	 * The name stays null until the command is registered under a name.
	 */
	public TextCommand() {
	}

	/**
	 * creates a new TextCommand
	 * 
	 * @param name
	 *            command name
	 */
	public TextCommand( final String name ) {
		super( name );
	}

	/**
	 * Get the command's help string.
	 * 
	 * @return The command's help string
	 */
	public String getHelp() {
		return "No help available for command " + getName();
	}

	/**
	 * Executes the TextCommand with string-arguments,
	 * and returns the number of elements, that the command should skip.
	 * 
	 * @param out
	 *            outputStream, the output should be written to
	 * @param arguments
	 *            command arguments
	 * @return how much elements to skip
	 */
	public int executeInto( PrintStream out, String[] arguments ) {
		// Returning 0 skips nothing, so the dispatcher checks every following argument as a
		// possible command name.
		executeOld( out, arguments );
		return 0;
	}

	/**
	 * execute Command on given output, using given arguments
	 * 
	 * @param out
	 *            output to write to
	 * @param arguments
	 *            command arguments
	 */
	public abstract void executeOld( final PrintStream out, final String[] arguments );

	/**
	 * Converts the input-message to an array of strings by calling toString() on all elements after the first and 
	 * converts the output to an message, by using simply a string-object. 
	 */
	@Override
	public ApiMessage execute(final ApiMessage msg) throws CommandExecutionException {
		try {
			// keeps the InterruptedException handler reachable for the compiler
			if (false) {
				throw (InterruptedException) null;
			}
			final Object[] items = msg.getItems();
			// Item 0 is the command name and is dropped. For example, items {"help", "a"} give
			// args {"a"}. A message with no items makes the length -1, which throws
			// NegativeArraySizeException.
			final String[] args = new String[items.length - 1];
			for (int i = 0; i < args.length; i++)
				args[i] = items[i + 1].toString();

			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final PrintStream pStream = new PrintStream(out);
			executeInto(pStream, args);
			// Closing flushes the PrintStream, so all output is in the byte array before it is
			// read.
			pStream.close();

			final byte[] b = out.toByteArray();
			// No output yields an empty message rather than an empty string. Bytes are decoded
			// with the platform default charset.
			if (b.length == 0)
				return new ApiMessage();
			return new ApiMessage(new String(b));
		} catch (final InterruptedException ie) {
			Thread.currentThread().interrupt();
			throw new CommandExecutionException(ie);
		}
	}

}
