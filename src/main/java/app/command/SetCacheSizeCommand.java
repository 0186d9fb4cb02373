/*
 * Shrinks the cache to the capacity given at request index 1 through the cache manager. This
 * command reads no session ID.
 */
package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import com.lanladex.cmd.exceptions.CommandException;

import services.ServiceLocator;
import command.Command;

import java.io.IOException;

/**
 * 设置缓存容量，超出新容量的内容从缓存中清出
 */
class SetCacheSizeCommand extends Command {
	// 命令管理器
	final ListingCommands owner; 	

	SetCacheSizeCommand(ListingCommands owner, final String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage request) throws CommandExecutionException {
		// The item must be a Long. An Integer at this index makes the cast fail with a
		// ClassCastException.
		long capacity = (Long) request.getItem(1);

		try {
            ServiceLocator.getInstance()
  			  .getCacheManager()
  			  .shrinkTo(capacity);
			return new ApiMessage();
		} catch (IOException ex) {
			// An I/O failure while shrinking is rethrown as a CommandException.
			throw new CommandException(ex);
		}
	}
}
