/*
 * Cancels one upload task, found by session id (argument 1) and task id (argument 2), and returns
 * an empty reply.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import command.Command;

class CancelUploadCommand extends Command {

	final UploadCommandSet owner;

	CancelUploadCommand(UploadCommandSet owner, String name) {
		super(name);
		this.owner = owner;
	}

	public ApiMessage execute(ApiMessage args) throws CommandExecutionException {
		int sessionId = (Integer) args.getItem(1);
		int taskId = (Integer) args.getItem(2);

		// A task under this id that is not a FileUploadTask fails the cast; a missing one gives
		// null, reported as NO_SUCH_UPLOAD below.
		FileUploadTask task = (FileUploadTask) owner.context.getSession(sessionId).getTask(taskId);

		if (task == null) {
			throw new CommandExecutionException(CommandException.NO_SUCH_UPLOAD, "No such upload");
		}

		task.cancel();

		return new ApiMessage();
	}
}
