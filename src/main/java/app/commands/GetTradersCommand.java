/*
 * Answers an API request with the trader keys held in the backup manager's key store, laid out as
 * alternating user name and limit values. Each limit is computed from the store's last value and
 * last event time, the current clock time and the number of keys.
 */
package app.commands;

import app.backup.BackupManager;
import app.settings2.SettingsContext;
import com.lanladex.api.ApiMessage;
import com.lanladex.cmd.exceptions.CommandException;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import command.Command;
import online.OnlineTimeLog;

class GetTradersCommand extends Command {

    final ApiCommands apiCommands;

    private final BackupManager backupManager;

    private final SettingsContext settingsContext;

    GetTradersCommand(ApiCommands apiCommands, String name, BackupManager backupManager, SettingsContext settingsContext) {
        super(name);
        this.apiCommands = apiCommands;
        this.backupManager = backupManager;
        this.settingsContext = settingsContext;
    }

    @Override
    public ApiMessage execute(ApiMessage message) throws CommandException {
        try {
            OnlineTimeLog keyStore = backupManager.getKeyStore();
            ElementKey[] keys = keyStore.getKeys();
            // There are two slots per key, so with 3 keys the array has 6 entries: names at 0, 2
            // and 4, and limits at 1, 3 and 5.
            Object[] info = new Object[2 * keys.length];
            // The time is read once, so every entry is computed against the same instant.
            long now = settingsContext.getSettings().getClock().currentTime();
            for (int i = 0; i < keys.length; i++) {
                info[2 * i] = apiCommands.getUserName(keys[i]);
                // None of these arguments depend on i, so every key in one reply gets the same
                // limit value.
                info[2 * i + 1] = OnlineTimeLog.computeLimit(
                    keyStore.getLastValue(), now, keyStore.getLastEventTime(), keys.length);
            }
            return new ApiMessage(info);
        }
        catch (ElementException e) {
            throw new CommandException(e);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CommandException(e);
        }
    }
}
