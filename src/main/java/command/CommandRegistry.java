package command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

/**
 * A commandRegistry holds named commands and executes them either from an
 * ApiMessage or from a string-array. A string-array is processed element by
 * element; each element that names a registered command is executed:<br>
 * - a TextCommand gets all following elements as arguments and returns how
 * many of them to skip.<br>
 * - any other command with a non-negative parameter count k is executed with
 * the following k elements, if enough elements remain, and its result is
 * printed to the output.
 */
public final class CommandRegistry {

	// singleton
	private static final CommandRegistry instance = new CommandRegistry();

	/**
	 * returns the global instance of the command registry where applicable
	 * 
	 * @return the global instance of the command registry
	 */
	public static CommandRegistry getInstance() {
		// One shared registry, created when the class is loaded.
		return instance;
	}

	/**
	 * Maps command names to commands. One command may sit under several keys. HelpCommand reads
	 * this map directly.
	 */
	HashMap commands = new HashMap();

	/** creates a new command registry and registers the help command */
	private CommandRegistry() {
		// One HelpCommand is stored under three keys. Each register call renames it, so its own
		// name ends up as "--help".
		final HelpCommand hc = new HelpCommand( this );
		register( "help", hc );
		register( "-help", hc );
		register( "--help", hc );
	}

	/**
	 * executes a command using an ApiMessage instead of a old-text-commands
	 * 
	 * @param msg
	 *            ApiMessage, describing the command
	 * @return result
	 * @throws CommandExecutionException
	 *             during command-execution
	 */
	public ApiMessage execute(final ApiMessage msg) throws CommandExecutionException {
		// Item 0 must be a String naming the command. The whole message, including the name, is
		// passed on.
		final String cmdName = (String) msg.getItem(0);
		final Command cmd = (Command) commands.get(cmdName);
		if (cmd == null) {
			throw new CommandExecutionException(EXCODE_COMMAND_NOT_FOUND, "Command '" + cmdName + "' could not be found");
		}
		return cmd.execute(msg);
	}

	private static final int EXCODE_COMMAND_NOT_FOUND = 1;

	/**
	 * register a command with a given name
	 * 
	 * @param name
	 *            name of the command
	 * @param cmd
	 *            command which gets the given name
	 */
	public synchronized void register( final String name, final TextCommand cmd ) {
		cmd.setName( name );
		register( cmd );
	}

	/**
	 * register a command under the name which it holds already (command-name
	 * must be set already)
	 * 
	 * @param cmd
	 *            command to register
	 */
	public synchronized void register( final Command cmd ) {
		assert cmd.getName() != null;
		// A command registered under an existing name replaces the earlier one.
		commands.put( cmd.getName(), cmd );
	}

	/**
	 * executes a command on a given string array as arguments.
	 * 
	 * @param argv
	 *            arguments and command for execution
	 * @return the output of the command(s), or null if no command was executed
	 */
	public String execute( final String[] argv ) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream pStream = new PrintStream( out );
		final boolean exec = dispatch( pStream, argv );
		// Flush before reading the bytes. Output is discarded and null is returned when no command
		// ran.
		pStream.flush();
		if (exec) {
			return new String( out.toByteArray() );
		} else return null;
	}

	/**
	 * dispatches a command execution with the argument-array
	 * 
	 * @param out
	 *            where to write the results of the commands to
	 * @param argv
	 *            arguments / command
	 * @return true if any command was executed at all..
	 */
	public boolean dispatch( final PrintStream out, final String[] argv ) {

		boolean wasExecuted = false;

		try {
			// keeps the InterruptedException handler reachable for the compiler
			if (false) {
				throw (InterruptedException) null;
			}
			for (int i = 0; i < argv.length; ++i) {
				// looks up whether the current element is a command. if true, the command is executed or else this
				// element will be ignored.
				final Command cmd = (Command) commands.get(argv[i]);

				if (cmd != null) {
					// if command is a TextCommand, this is simple, because we do not care about the number of parameters..
					if (cmd instanceof TextCommand) {
						wasExecuted = true;
						// A text command gets every element after it. For example, argv {"help",
						// "x", "y"} with i = 0 gives {"x", "y"}.
						final String[] toExecute = new String[argv.length - i - 1];
						System.arraycopy(argv, i + 1, toExecute, 0, toExecute.length);
						final int skipped = ((TextCommand) cmd).executeInto(out, toExecute);
						// The loop's own increment adds one more. For example, a return of 2 at i
						// = 0 resumes at i = 3.
						i += skipped;
					} else {
						// if this is NO textCommand, we need to get the needed arguments for this command.

						// this path will only traversed, when executing a non TextCommand with finite number of parameters.
						if (cmd.getParamCount() >= 0) {

							// Non-text commands with a negative count are silently ignored.
							final int remaining = argv.length - i - 1;
							// the remaining elements of the string-array should be at least equal to needed arguments. if
							// not don't execute..
							if (remaining >= cmd.getParamCount()) {
								try {
									// This is set before execution, so a command that throws still
									// counts as executed.
									wasExecuted = true;
									// The array holds the command name plus k parameters, copied
									// from argv[i]. For example, k = 2 at i = 1 copies argv[1..3].
									// Those parameters are not skipped, so one that names a
									// command also runs.
									final Object[] cmdArgs = new Object[cmd.getParamCount() + 1];
									// Setup arguments
									System.arraycopy(argv, i, cmdArgs, 0, cmdArgs.length);

									out.println(cmd.execute(new ApiMessage(cmdArgs)));
								} catch (final CommandExecutionException cez) {
									// The failure is printed to the same output, and dispatch
									// continues with the next element.
									cez.printStackTrace(out);
								}
							}
						}
					}
				}
			}
		} catch (final InterruptedException ie) {
			// The interrupt flag is restored after the trace is printed.
			ie.printStackTrace(out);
			Thread.currentThread().interrupt();
		}
		return wasExecuted;
	}
}
