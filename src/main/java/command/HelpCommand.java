package command;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * A HelpCommand is a Command, which prints the number of commands of the
 * attached commandRegistry and the names of its TextCommands.
 */
class HelpCommand extends TextCommand {

	final CommandRegistry registry;

	/**
	 * creates a new Help-Command for a command-registry
	 * 
	 * @param registry
	 *            registry whose commands are shown
	 */
	HelpCommand( final CommandRegistry registry ) {
		this.registry = registry;
	}

	/**
	 * prints the sorted names of all registered text commands
	 */
	@Override
	public void executeOld( final PrintStream out, final String[] argv ) {
		// The count covers every key, including the help aliases, non-text commands and
		// "command-out". It can therefore exceed the number of names printed.
		out.println( "The following " + registry.commands.size() + " commands are available:" );

		final ArrayList names = new ArrayList( registry.commands.keySet() );
		Collections.sort( names );
		for( final Iterator iter = names.iterator(); iter.hasNext(); ) {
			final String key = (String)iter.next();
			// "command-out" is counted above but never listed.
			if (!key.equals("command-out")) {
				if (registry.commands.get(key) instanceof TextCommand) {
					out.println(key);
				}
			}
		}
	}
}
