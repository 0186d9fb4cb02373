/*
 * Sets the outgoing network rate and then saves the settings. The API path passes item 1 of the
 * message unchanged, while the console path first multiplies its kilobytes-per-second argument by
 * 1024.
 */
package app.commands;

import app.settings2.SettingsContext;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import command.TextCommand;

import java.io.PrintStream;

class SetOutRateCommand extends TextCommand {

    final ApiCommands apiCommands;

    private final SettingsContext settingsContext;

    SetOutRateCommand(ApiCommands apiCommands, SettingsContext settingsContext) {
        this.apiCommands = apiCommands;
        this.settingsContext = settingsContext;
    }

    @Override
    public ApiMessage execute(ApiMessage message) throws CommandExecutionException {
        setOutRate(settingsContext, (Integer) message.getItem(1));
        return new ApiMessage();
    }

    @Override
    public void executeOld(PrintStream out, String[] args) {
        if (args.length < 1) {
            out.println("Usage: setOutrate kilobytePerSecond");
        } else {
            try {
                // For example "64" becomes 65536. Text that is not a number is printed as an
                // error, and any value above 2097151 overflows int when multiplied.
                int newRate = Integer.parseInt(args[0]) * 1024;
                setOutRate(settingsContext, newRate);
            } catch (NumberFormatException e) {
                apiCommands.printError(out, e);
            }
        }
    }

    private void setOutRate(SettingsContext settingsContext, int newRate) {
        // The rate is set before save is called, so the save includes the new rate.
        settingsContext.getSettings().getNetworkSettings().setOutRate(newRate);
        settingsContext.getSettings().save();
    }
}
