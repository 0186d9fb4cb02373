/*
 * Sets the network bind address from either an API message or a console argument, then saves the
 * settings. Both paths go through setBindAddress, which turns UnknownHostException into
 * CommandExecutionException. The API path lets that exception propagate, while the console path
 * prints it through ApiCommands.
 */
package app.commands;

import app.settings2.SettingsContext;
import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import command.TextCommand;

import java.io.PrintStream;
import java.net.UnknownHostException;

class SetBindAddressCommand extends TextCommand {

    final ApiCommands apiCommands;

    private final SettingsContext settingsContext;

    SetBindAddressCommand(ApiCommands apiCommands, String name, SettingsContext settingsContext) {
        super(name);
        this.apiCommands = apiCommands;
        this.settingsContext = settingsContext;
    }

    @Override
    public ApiMessage execute(ApiMessage message) throws CommandExecutionException {
        setBindAddress(settingsContext, (String) message.getItem(1));
        return new ApiMessage();
    }

    @Override
    public void executeOld(PrintStream out, String[] args) {
        // Only args[0] is used; extra arguments are ignored.
        if (args.length < 1) {
            out.println("Usage: setBindAddress address");
        } else {
            try {
                setBindAddress(settingsContext, args[0]);
            } catch (CommandExecutionException e) {
                apiCommands.printError(out, e);
            }
        }
    }

    private void setBindAddress(SettingsContext settingsContext, String address) throws CommandExecutionException {
        try {
            // If the address cannot be resolved, the exception is thrown here and save is never
            // reached.
            settingsContext.getSettings().getNetworkSettings().setBindAddress(address);
            settingsContext.getSettings().save();
        } catch (UnknownHostException e) {
            throw new CommandExecutionException(e);
        }
    }
}
