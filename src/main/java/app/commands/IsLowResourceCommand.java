/*
 * Answers an API request with a single boolean that is true while the application manager reports
 * that its pause has not yet elapsed.
 */
package app.commands;

import com.lanladex.api.ApiMessage;
import com.lanladex.application.ApplicationManager;
import command.Command;

class IsLowResourceCommand extends Command {
    
    final ApiCommands apiCommands;

    IsLowResourceCommand(ApiCommands apiCommands, String name) {
        super(name);
        this.apiCommands = apiCommands;
    }

    @Override
    public ApiMessage execute(ApiMessage message) {
        return new ApiMessage(!ApplicationManager.getInstance().isPauseElapsed());
    }
}
