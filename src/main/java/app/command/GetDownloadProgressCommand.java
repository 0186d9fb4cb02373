/*
 * Reports the progress of one download as a single-value reply. The download is looked up by the
 * session ID at request index 1 and the download ID at index 2.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import command.Command;

/**
 * 获取下载进度命令
 */
class GetDownloadProgressCommand extends Command {
    // 父操作对象
    final DownloadCommands owner;

    GetDownloadProgressCommand(DownloadCommands owner, final String name) {
        super(name);
        this.owner = owner;
    }

    @Override
    public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
        int sessionID = (Integer) request.getItem(1);
        int downloadID = (Integer) request.getItem(2);

        Session session = owner.session.getSession(sessionID);
        FileDownloadTask download = (FileDownloadTask) session.getTask(downloadID);
        // An unknown download ID yields 255 instead of an error, so callers must treat that value
        // as "no such task".
        int progress = download == null ? 255 : download.getProgress();
        return new ApiMessage(progress);
    }
}
