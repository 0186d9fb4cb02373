/*
 * Base for groups of commands: a subclass fills the list from getCommands inside initCommands, and
 * registerAll runs that step and then registers each listed Command with the given registry.
 */
package app.commands;

import java.util.ArrayList;
import java.util.Iterator;

import command.Command;
import command.CommandRegistry;
import com.lanladex.common.tools.CommonUtils;

public abstract class CommandSet {

	private final ArrayList commands = new ArrayList();
	
	protected abstract void initCommands();
	
	protected ArrayList getCommands(){
		return commands;
	}
	
	public final void registerAll(CommandRegistry dispatcher){
		// initCommands runs on each registerAll call, so if a subclass appends there, a second
		// call registers duplicates.
		initCommands();
		for (Iterator it = commands.iterator(); it.hasNext();) {
			Command c = (Command)it.next();
			dispatcher.register(c);	
		}
	}
	
	public int nextRandomId(){
		// The loop rejects 0, so results range from 1 to 999,999,999.
		int result = 0;
		while(result==0)
			result = CommonUtils.random.nextInt(1000000000);				
		return result;
	}
	
}
