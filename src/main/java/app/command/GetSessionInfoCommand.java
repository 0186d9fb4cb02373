/*
 * Returns three values for the session that owner.getSession finds for the id in item 1: whether
 * it is idle, its busy count and its idle count, in that order.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import command.Command;

class GetSessionInfoCommand extends Command {
	final SessionCommands owner;

	GetSessionInfoCommand(SessionCommands commander, final String name) {
		super(name);
		owner = commander;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionId = (Integer) request.getItem(1);
		Session session = owner.getSession(sessionId);

		Boolean isIdle = Boolean.valueOf(session.isIdle());
		Integer busy = Integer.valueOf(session.getBusyCount());
		Integer idle = Integer.valueOf(session.getIdleCount());

		return new ApiMessage(isIdle, busy, idle);
	}
}
