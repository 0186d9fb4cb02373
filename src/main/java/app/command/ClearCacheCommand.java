/*
 * Empties the whole cache through the cache manager from the service locator, without reading any
 * request items.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.cmd.exceptions.CommandException;

import services.ServiceLocator;
import command.Command;

import java.io.IOException;

/**
 * 清空所有缓存命令
 */
class ClearCacheCommand extends Command {
	// 命令管理器
	final ListingCommands owner; 	

	ClearCacheCommand(ListingCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandException {
        try {
        	ServiceLocator.getInstance()
        	  .getCacheManager() 
        	  .clearCache();
        	return new ApiMessage();
        } catch (IOException ex) {
            // An I/O failure while clearing is wrapped in a CommandException, so the caller sees a
            // command error rather than a raw IOException.
            throw new CommandException(ex);
        }
	}
}
