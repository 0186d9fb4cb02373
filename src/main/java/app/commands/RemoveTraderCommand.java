/*
 * Handles an API command that removes one trader. Item 1 of the message is read as a user handle,
 * resolved to an element key through ApiCommands, and passed to the backup manager for removal. It
 * replies with an empty message, and I/O, file-name and interrupt failures become
 * CommandException.
 */
package app.commands;

import app.backup.BackupManager;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.InvalidFileNameException;
import command.Command;

import java.io.IOException;

class RemoveTraderCommand extends Command {

    final ApiCommands apiCommands;

    private final BackupManager backupManager;

    RemoveTraderCommand(ApiCommands apiCommands, String name, BackupManager backupManager) {
        super(name);
        this.apiCommands = apiCommands;
        this.backupManager = backupManager;
    }

    @Override
    public ApiMessage execute(ApiMessage message) throws CommandExecutionException {
        try {
            ElementKey key = apiCommands.findUserKey((String) message.getItem(1));
            backupManager.removeTrader(key);
            // No settings reload follows the removal, unlike the add command.
            return new ApiMessage();
        }
        catch (IOException e) {
            throw new CommandException(e);
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag so code above this command can still see the
            // interruption after it is wrapped.
            Thread.currentThread().interrupt();
            throw new CommandException(e);
        }
        catch (InvalidFileNameException e) {
            throw new CommandException(e);
        }
    }
}
