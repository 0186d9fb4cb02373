package command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;

import org.junit.Test;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The registry's dispatch of text and typed commands.
 */
public class CommandRegistryTest {

	static final List<String> calls = new ArrayList<String>();

	static class Echo extends TextCommand {
		public void executeOld(PrintStream out, String[] arguments) {
			calls.add(getName() + Arrays.toString(arguments));
			out.print(arguments.length == 0 ? "" : arguments[0]);
		}
	}

	static class Typed extends Command {
		Typed(String name, int params) {
			super(name, params);
		}

		public ApiMessage execute(ApiMessage msg) throws CommandExecutionException {
			calls.add(getName() + Arrays.toString(msg.getItems()));
			if ("fail".equals(msg.getItems()[msg.getItems().length - 1]))
				throw new CommandExecutionException(7, "failed");
			return new ApiMessage("ok");
		}
	}

	@Test
	public void textLineRunsTextCommandsAndCountedTypedOnes() {
		CommandRegistry registry = CommandRegistry.getInstance();
		registry.register("t.echo", new Echo());
		registry.register(new Typed("t.free", -1));
		registry.register(new Typed("t.two", 1));
		calls.clear();

		// a text command gets every following element; those are still checked as names
		String out = registry.execute(new String[] { "x", "t.echo", "a", "t.free", "t.two", "5" });
		assertEquals(Arrays.asList("t.echo[a, t.free, t.two, 5]", "t.two[t.two, 5]"), calls);
		assertTrue(out, out.startsWith("a"));
		assertTrue(out, out.contains("[ok]"));

		// nothing runs: an unknown name, a typed command without a count, one lacking arguments
		assertNull(registry.execute(new String[] { "nope", "t.free", "t.two" }));

		// a failing typed command prints its trace and the line goes on
		calls.clear();
		out = registry.execute(new String[] { "t.two", "fail", "t.echo" });
		assertTrue(out, out.contains("failed"));
		assertEquals("t.echo[]", calls.get(calls.size() - 1));
	}

	@Test
	public void typedMessagesDispatchByItemZero() throws Exception {
		CommandRegistry registry = CommandRegistry.getInstance();
		registry.register("t.echo", new Echo());
		try {
			registry.execute(new ApiMessage("t.missing"));
			fail();
		} catch (CommandExecutionException e) {
			assertEquals(1, e.getCode());
		}
		// a text command takes the items' text and answers its output, or nothing
		assertArrayEquals(new Object[] { "12" }, registry.execute(new ApiMessage("t.echo", 12)).getItems());
		assertEquals(0, registry.execute(new ApiMessage("t.echo")).getItems().length);
	}

	@Test
	public void helpListsTextCommandsOnly() {
		CommandRegistry registry = CommandRegistry.getInstance();
		registry.register("t.echo", new Echo());
		registry.register(new Typed("t.typed", 0));
		String out = registry.execute(new String[] { "help" });
		assertTrue(out, out.startsWith("The following "));
		assertTrue(out, out.contains("\nt.echo"));
		assertFalse(out, out.contains("t.typed"));
	}
}
