/*
 * Registers the session commands and holds the single open session. getSession returns that
 * session only when one is held and its id matches the requested one; otherwise it throws
 * SessionNotOpenedException wrapped in a CommandException.
 */
package app.command;

import app.commands.CommandSet;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.cmd.exceptions.SessionNotOpenedException;
import command.Command;

public class SessionCommands extends CommandSet {

	/**
	 * At most one session at a time; getSession treats null as no session open.
	 */
	protected Session session;

	protected void initCommands() {
		getCommands().add(newOpenSessionCommand());
		getCommands().add(newCloseSessionCommand());
		getCommands().add(newGetSessionStatusCommand());
		getCommands().add(newGetStatusCommand());
		getCommands().add(newGetUserQuotaCommand());
		getCommands().add(newCreateNewUserCommand());
	}

	public Session getSession(int sessionId) throws CommandException {
		if ((session == null) || (session.getId() != sessionId)) {
			throw new CommandException(new SessionNotOpenedException());
		}

		return session;
	}

	private Command newOpenSessionCommand() {
		return new OpenSessionCommand(this, "openSession");
	}

	private Command newCloseSessionCommand() {
		return new CloseSessionCommand(this, "closeSession");
	}

	private Command newGetSessionStatusCommand() {
		return new GetSessionInfoCommand(this, "getSessionStatus");
	}

	private Command newGetStatusCommand() {
		return new GetStatusFlagsCommand(this, "getStatus");
	}

	private Command newGetUserQuotaCommand() {
		return new GetQuotaCommand(this, "getUserQuota");
	}

	/**
	 * The API name "createNewUser" is served by CreateUserCommand, which receives this set.
	 */
	private Command newCreateNewUserCommand() {
		return new CreateUserCommand(this, "createNewUser");
	}
}
