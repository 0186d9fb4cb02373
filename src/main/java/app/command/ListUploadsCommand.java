/*
 * Lists the uploads of one session, given by argument 1, as a flat array of path and task-id
 * pairs.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.service.model.ItemEmptyException;
import command.Command;

import java.util.ArrayList;

class ListUploadsCommand extends Command {

	final UploadCommandSet owner;

	ListUploadsCommand(UploadCommandSet owner, String name) {
		super(name);
		this.owner = owner;
	}

	public ApiMessage execute(ApiMessage args) throws CommandExecutionException {

		try {
			int sessionId = (Integer) args.getItem(1);

			ArrayList uploads = owner.context.getSession(sessionId).getTasksOfClass(FileUploadTask.class);

			// Two slots per upload: index 2i holds a path string and 2i+1 the task id, so 3
			// uploads give a 6-element array.
			Object[] result = new Object[uploads.size() * 2];

			for (int i = 0; i < uploads.size(); ++i) {
				// Without a remote file yet, the path is the target folder's access-rights string
				// plus "/" and the local file name; otherwise the remote file's access-rights
				// string is used alone.
				if (((FileUploadTask) uploads.get(i)).remoteFile == null) {
					result[2 * i] = ((FileUploadTask) uploads.get(i)).targetFolder.getAccessRights()
							.toString()
							+ "/" + ((FileUploadTask) uploads.get(i)).localFile.getName();
				} else {
					result[2 * i] = (((FileUploadTask) uploads.get(i)).remoteFile.getAccessRights())
							.toString();
				}
				result[2 * i + 1] = ((FileUploadTask) uploads.get(i)).getId();
			}

			return new ApiMessage(result);
		} catch (ItemEmptyException e) {
			throw new CommandException(e);
		}
	}
}
