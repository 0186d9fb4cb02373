/*
 * Passes a Long taken from item 1 of the message to ApiCommands as the new trading limit and
 * replies with an empty message; an interruption restores the thread's flag and is rethrown as
 * CommandException.
 */
package app.commands;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;
import command.Command;

class SetTradingLimitCommand extends Command {

    final ApiCommands apiCommands;

    SetTradingLimitCommand(ApiCommands apiCommands, String name) {
        super(name);
        this.apiCommands = apiCommands;
    }

    @Override
    public ApiMessage execute(ApiMessage message) throws CommandExecutionException {
        try {
            apiCommands.setTradingLimit((Long) message.getItem(1));
            return new ApiMessage();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CommandException(e);
        }
    }
}
