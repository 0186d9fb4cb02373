/*
 * Removes every trader key held by the backup manager and answers with an empty message. I/O and
 * interrupt failures are wrapped in CommandException, and an interrupt also restores the thread's
 * interrupt flag.
 */
package app.commands;

import app.backup.BackupManager;
import com.lanladex.api.ApiMessage;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.ElementKey;
import command.Command;

import java.io.IOException;

class RemoveAllTradersCommand extends Command {

    final ApiCommands apiCommands;

    private final BackupManager backupManager;

    RemoveAllTradersCommand(ApiCommands apiCommands, String name, BackupManager backupManager) {
        super(name);
        this.apiCommands = apiCommands;
        this.backupManager = backupManager;
    }

    @Override
    public ApiMessage execute(ApiMessage message) throws CommandException {
        try {
            // When the collection is empty, the loop does nothing and the reply is still an empty
            // message.
            for (ElementKey key : backupManager.getKeys()) {
                backupManager.removeTrader(key);
            }
            return new ApiMessage();
        }
        catch (IOException e) {
            throw new CommandException(e);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CommandException(e);
        }
    }
}
