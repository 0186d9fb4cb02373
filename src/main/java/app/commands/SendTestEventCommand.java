/*
 * Writes one event built from zero values to the event handler of the incoming message, tagged
 * with that message's sequence number, and returns an empty reply.
 */
package app.commands;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.api.EventApiMessage;
import command.Command;

import java.io.IOException;

/**
 * Sends an event message.
 */
class SendTestEventCommand extends Command {

    final ApiCommands apiCommands;

    SendTestEventCommand(ApiCommands apiCommands, String name) {
        super(name);
        this.apiCommands = apiCommands;
    }

    @Override
    public ApiMessage execute(ApiMessage message) throws CommandExecutionException {
        try {
            EventApiMessage event = new EventApiMessage(0, (byte) 0, 0);
            message.getEventHandler().writeEvent(event, message.getSequenceNumber());
            return new ApiMessage();
        }
        catch (IOException e) {
            // An I/O failure is reported as CommandExecutionException with 1 as its first
            // argument, not as CommandException.
            throw new CommandExecutionException(1, e);
        }
    }
}
