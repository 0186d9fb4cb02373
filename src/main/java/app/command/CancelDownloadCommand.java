/*
 * Cancels one download task. The request carries a session ID at index 1 and a download ID at
 * index 2. The task is looked up in that session, and an empty reply means it was cancelled.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;

import command.Command;

/**
 * 停止某下载任务
 */
class CancelDownloadCommand extends Command {
	// 命令管理器
	final DownloadCommands owner;

	CancelDownloadCommand(DownloadCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		int sessionID = (Integer) request.getItem(1);
		int downloadID = (Integer) request.getItem(2);

		Session session = owner.session.getSession(sessionID);
        FileDownloadTask download = (FileDownloadTask) session.getTask(downloadID);

		// An unknown download ID is reported as NO_SUCH_DOWNLOAD instead of being ignored.
		if (download == null) throw new CommandExecutionException(CommandException.NO_SUCH_DOWNLOAD, "No such download");
		download.cancel();
		return new ApiMessage();
	}
}
