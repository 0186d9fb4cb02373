/*
 * Starts downloading a remote file to a local path. Request index 1 holds the session ID, index 2
 * the local file path, and index 3 the remote path. The remote item is resolved, and a
 * FileDownloadTask is built from the owner, the session, the whole request, the item and the local
 * file. The task is then registered, and the reply carries its ID.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.service.model.ItemEmptyException;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.FileItem;

import command.Command;

import java.io.File;

/**
 * 开始下载任务
 */
class StartDownloadCommand extends Command {
    // 父操作对象
    final DownloadCommands owner;

    StartDownloadCommand(DownloadCommands owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
        try {
            int sessionID = (Integer) request.getItem(1); // sessionID
            File localFile = new File((String) request.getItem(2)); // 本地文件路径
            String remotePath = (String) request.getItem(3);
            Session session = owner.session.getSession(sessionID);
            // The remote path has to name a file, because the resolved item is cast to FileItem.
            FileItem fileItem = (FileItem) ItemModel.getInstance().getItemByPath(new FilePath(remotePath), false);
            FileDownloadTask download = new FileDownloadTask(owner, session, request, fileItem, localFile);

            // The task is registered in the session before its ID is returned. A following
            // progress or cancel request with that ID can therefore find it through getTask.
            session.addTask(download);
            return new ApiMessage(download.getId());
        } catch (ItemEmptyException ex) {
            throw new  CommandException(ex);
        } catch (InvalidFileNameException ex) {
            throw new  CommandException(ex);
        }
    }
}
