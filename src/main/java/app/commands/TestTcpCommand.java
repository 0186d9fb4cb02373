/*
 * Checks that a host and port accept TCP by opening a blocking connection and closing it at once;
 * success returns a message naming the address, and any I/O failure becomes a command error.
 */
package app.commands;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

import command.Command;

class TestTcpCommand extends Command {

	final ApiCommands owner;

	TestTcpCommand(ApiCommands owner, String key){
		super(key);
		this.owner = owner;
	}

	@Override
	public ApiMessage execute(ApiMessage command)
	throws CommandExecutionException {
		try {
			String address = (String)command.getItem(1);
			Integer port = (Integer)command.getItem(2);
			// A port outside 0 to 65535 makes this constructor throw IllegalArgumentException.
			InetSocketAddress addr = new InetSocketAddress(address, port.intValue());

			SocketChannel channel = SocketChannel.open();
			try{
				channel.configureBlocking(true);
				channel.connect(addr);  // blocks for a connection
			}finally{
				channel.close();
			}
			return new ApiMessage("Successfully connected and disconnected to " + addr);
		} catch (IOException e) {
			// A refused or timed-out connection arrives here as an IOException.
			throw new CommandExecutionException(e);
		}
	}
}
