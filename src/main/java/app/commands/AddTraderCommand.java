/*
 * Handles an API command that makes a user a trader. Item 1 of the message is read as a user
 * handle, resolved to an element key through ApiCommands, and handed to the backup manager.
 * Settings are then reloaded if they exist, and each checked failure is rethrown as a
 * CommandException.
 */
package app.commands;

import app.backup.BackupManager;
import preferences.Settings;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.InvalidFileNameException;
import command.Command;

import java.io.IOException;

class AddTraderCommand extends Command {

    final ApiCommands apiCommands;

    private final BackupManager backupManager;

    AddTraderCommand(ApiCommands apiCommands, String name, BackupManager backupManager) {
        super(name);
        this.apiCommands = apiCommands;
        this.backupManager = backupManager;
    }

    @Override
    public ApiMessage execute(ApiMessage message) throws CommandExecutionException {
        try {
            // Item 1 must be a String; the cast is done without a type check.
            String userHandle = (String) message.getItem(1);
            ElementKey key = apiCommands.findUserKey(userHandle);
            // Same handle lookup as RemoveTraderCommand, but the key is added rather than removed.
            backupManager.addTrader(key);
            // The guard means getInstance is called only after Settings has been initialized;
            // before that, the trader is added without any reload.
            if (Settings.isInitialized()) {
                Settings.getInstance().reload();
            }
            return new ApiMessage();
        }
        catch (IOException e) {
            throw new CommandException(e);
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag before wrapping, so callers further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            throw new CommandException(e);
        }
        catch (InvalidFileNameException e) {
            throw new CommandException(e);
        }
    }
}
