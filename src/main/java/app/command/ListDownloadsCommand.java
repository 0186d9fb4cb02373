/*
 * Lists every FileDownloadTask of one session as a flat array of pairs. Each pair is the
 * access-rights string of the task's item, followed by the task ID that the progress and cancel
 * commands accept.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.service.model.ItemEmptyException;

import command.Command;

import java.util.ArrayList;

/**
 * 列出所有下载任务列表
 */
class ListDownloadsCommand extends Command {
    // 命令管理器
    final DownloadCommands owner;

    ListDownloadsCommand(DownloadCommands owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
        try {
            int sessionID = (Integer) request.getItem(1);
            Session session = owner.session.getSession(sessionID);
            ArrayList<FileDownloadTask> downloads = session.getTasksOfClass(FileDownloadTask.class);
            // Each task takes two slots: 3 downloads give 6 entries, with task i at positions 2i
            // and 2i+1.
            Object[] result = new Object[downloads.size() * 2]; // 注意这里是2倍的任务数
            for (int i = 0; i < downloads.size(); i++) {
                result[2 * i] = downloads.get(i).item.getAccessRights().toString();
                result[2 * i + 1] = downloads.get(i).getId();
            }
            return new ApiMessage(result);
        } catch (ItemEmptyException ex) {
           throw new CommandException(ex);
        }
    }
}
