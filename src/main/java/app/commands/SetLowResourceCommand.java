/*
 * Works with IsLowResourceCommand, which reports whether this pause has elapsed; the reply is an
 * empty message.
 */
package app.commands;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.application.ApplicationManager;
import command.Command;

/**
 * Passes the integer argument of the message to the application manager.
 */
class SetLowResourceCommand extends Command {

    final ApiCommands apiCommands;

    SetLowResourceCommand(ApiCommands apiCommands, String name) {
        super(name);
        this.apiCommands = apiCommands;
    }

    @Override
    public ApiMessage execute(ApiMessage message) throws CommandExecutionException {
        // Item 1 must be an Integer; a null item makes the unboxing throw NullPointerException.
        ApplicationManager.getInstance().pauseFor((Integer) message.getItem(1));
        return new ApiMessage();
    }
}
