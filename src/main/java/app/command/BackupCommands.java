/*
 * Groups the backup-folder commands under their API names and offers two lookups they share.
 * initCommands registers one command per name, each given this set as owner. findFolder builds on
 * parseKey: the identifier text becomes a KeyKey, the item model resolves it, and only backup
 * folders are accepted.
 */
package app.command;

import app.commands.CommandSet;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.cmd.exceptions.NotAFolderException;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.service.model.ItemModel;
import com.lanladex.service.model.item.obtained.AutoSyncFolder;
import com.lanladex.service.model.item.obtained.ObtainedItem;
import command.Command;

public class BackupCommands extends CommandSet {

    protected final SessionCommands session;

    public BackupCommands(SessionCommands session) {
        this.session = session;
    }

    /**
     * Each string is the API name of the command built next to it, e.g. "associateWithLocalDevice"
     * for AssociateLocalDeviceCommand.
     */
    protected void initCommands() {
        getCommands().add(newListBackupFoldersCommand());
        getCommands().add(newCreateBackupFolderCommand());
        getCommands().add(newAssociateLocalDeviceCommand());
        getCommands().add(newNotifyBackupCompletedCommand());
        getCommands().add(newGetLastBackupDateCommand());
    }

    private Command newListBackupFoldersCommand() {
        return new ListElementKeysCommand(this, "listBackupFolders");
    }

    private Command newCreateBackupFolderCommand() {
        return new CreateElementCommand(this, "createBackupFolder");
    }

    private Command newAssociateLocalDeviceCommand() {
        return new AssociateLocalDeviceCommand(this, "associateWithLocalDevice");
    }

    private Command newNotifyBackupCompletedCommand() {
        return new NotifyBackupCompletedCommand(this, "notifyBackupCompleted");
    }

    private Command newGetLastBackupDateCommand() {
        return new GetLastBackupDateCommand(this, "getLastBackupDate");
    }

    /**
     * @throws CommandExecutionException code 1 if the text is no identifier of an element
     */
    static KeyKey parseKey(String identifier) throws CommandExecutionException {
        KeyKey key = KeyKey.createFromIdentifierString(identifier);
        // A null key means the text is not an identifier; it becomes error code 1 rather than a
        // null return.
        if (key == null)
            throw new CommandExecutionException(1, "Not an identifier: " + identifier);
        return key;
    }

    /**
     * @throws CommandExecutionException code 108 if the identifier names no backup folder
     */
    static AutoSyncFolder findFolder(String identifier) throws CommandExecutionException {
        ObtainedItem item = ItemModel.getInstance().getItemInfoByKeyKey(parseKey(identifier));
        // A missing item (null) also fails instanceof, so "not found" and "found but not a backup
        // folder" end in the same exception.
        if (!(item instanceof AutoSyncFolder))
            throw new CommandException(new NotAFolderException());
        return (AutoSyncFolder) item;
    }

}
