/*
 * Returns the progress of one upload, given session id (argument 1) and task id (argument 2).
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import command.Command;

class GetUploadProgressCommand extends Command {

	final UploadCommandSet owner;

	GetUploadProgressCommand(UploadCommandSet owner, String name) {
		super(name);
		this.owner = owner;
	}

	public ApiMessage execute(ApiMessage args) throws CommandExecutionException {
		int sessionId = (Integer) args.getItem(1);
		int taskId = (Integer) args.getItem(2);

		FileUploadTask task = (FileUploadTask) owner.context.getSession(sessionId).getTask(taskId);

		// An unknown task id yields 0xFF, that is 255, instead of an error.
		int progress = (task == null) ? 0xFF : task.getProgress();

		return new ApiMessage(progress);
	}
}
