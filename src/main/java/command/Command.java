package command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

/**
 * Base class of a command. A command has a name, by which it is invoked, and
 * a number of required parameters, and processes an ApiMessage into a result.
 */
public abstract class Command {

    /** name of the command. can be null */
    private String name;

    /** number of required parameters */
    private int params;

    /**
     * The name stays null and the count is -1, so this command has no fixed number of parameters
     * until it is named through setName.
     */
    protected Command() {
        this(null);
    }

    /**
     * creates a new Command without a fixed number of parameters
     * 
     * @param name
     *            name of the command
     */
    public Command(final String name) {
        // -1 marks "no fixed number of parameters".
        this(name, -1);
        this.name = name;
    }

    /**
     * creates a new Command with a number of required parameters
     * 
     * @param name
     *            name of the command
     * @param params
     *            number of required params
     */
    public Command(final String name, final int params) {
        this.name = name;
        this.params = params;
    }

    /**
     * Process an API-Message into a Command execution
     * 
     * @param msg
     *            message to process
     * @return the result
     * @throws CommandExecutionException
     */
    public abstract ApiMessage execute(final ApiMessage msg) throws CommandExecutionException;

    /**
     * sets the name of the command
     * 
     * @param name
     *            name of the command
     */
    void setName(final String name) {
        // Package-private so that CommandRegistry.register(name, cmd) can rename a command. A
        // later call overwrites the earlier name.
        this.name = name;
    }

    /**
     * returns the name of the command, which would be used to invoke it
     * 
     * @return name of the command
     */
    public final String getName() {
        return name;
    }

    /**
     * get the number of needed parameters for the command
     * 
     * @return number of parameters
     */
    public int getParamCount() {
        // A value of -1 means no fixed count. The registry runs a non-text command from a string
        // array only when this is zero or more.
        return params;
    }

}
