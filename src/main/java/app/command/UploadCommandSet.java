/*
 * Registers four upload commands, each built with this set as its owner so it can reach the shared
 * SessionCommands context.
 */
package app.command;

import app.commands.CommandSet;
import command.Command;

/**
 * 上传相关命令集合
 */
public class UploadCommandSet extends CommandSet {
    // 持有的命令管理器
    protected final SessionCommands context;

    public UploadCommandSet(SessionCommands context) {
        this.context = context;
    }

    @Override
    protected void initCommands() {
        getCommands().add(requestUploadCommand());
        getCommands().add(uploadStatusCommand());

        getCommands().add(cancelUploadCommand());
        getCommands().add(listUploadsCommand());
    }

    private Command requestUploadCommand() {
        // Each factory pairs one command class with the name passed to its constructor; here
        // requestUpload is paired with StartUploadCommand.
        return new StartUploadCommand(this, "requestUpload");
    }

    private Command uploadStatusCommand() {
        return new GetUploadProgressCommand(this, "uploadStatus");
    }

    private Command cancelUploadCommand() {
        return new CancelUploadCommand(this, "cancelUpload");
    }

    private Command listUploadsCommand() {
        return new ListUploadsCommand(this, "listUploads");
    }
}
