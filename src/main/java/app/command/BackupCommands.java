package app.command;

import app.commands.CommandSet;
import command.Command;

public class BackupCommands extends CommandSet {

    protected final SessionCommands session;

    public BackupCommands(SessionCommands session) {
        this.session = session;
    }

    /**
     * Registers five commands under the backup names. The name each one answers to comes from the
     * string passed in, independent of its class name.
     */
    protected void initCommands() {
        getCommands().add(newListBackupFoldersCommand());
        getCommands().add(newCreateBackupFolderCommand());
        getCommands().add(newAssociateLocalDeviceCommand());
        getCommands().add(newNotifyBackupCompletedCommand());
        getCommands().add(newGetLastBackupDateCommand());
    }

    /**
     * Each command is built with this set as owner, which gives it access to the session field.
     */
    private Command newListBackupFoldersCommand() {
        return new ListElementKeysCommand(this, "listBackupFolders");
    }

    private Command newCreateBackupFolderCommand() {
        return new CreateElementCommand(this, "createBackupFolder");
    }

    private Command newAssociateLocalDeviceCommand() {
        return new DeleteElementCommand(this, "associateWithLocalDevice");
    }

    private Command newNotifyBackupCompletedCommand() {
        return new SetModificationTimeCommand(this, "notifyBackupCompleted");
    }

    private Command newGetLastBackupDateCommand() {
        return new GetModificationTimeCommand(this, "getLastBackupDate");
    }

}
