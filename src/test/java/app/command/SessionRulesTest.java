package app.command;

import com.lanladex.api.ApiMessage;
import com.lanladex.api.CommandExecutionException;
import command.CommandRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the session commands rest on: only the open session's id is accepted (102), unknown
 * tasks answer 255 or 109, a task's progress, and a cancel that forgets the task.
 */
public class SessionRulesTest {

	SessionCommands sessions;
	CommandRegistry registry = CommandRegistry.getInstance();

	static class Task extends EventfulTask {
		Task(Session session) {
			super(session, new ApiMessage("test"));
		}

		protected void doRun() {
		}

		protected byte getMessageType() {
			return 0;
		}
	}

	@Before
	public void openSession() {
		sessions = new SessionCommands();
		sessions.registerAll(registry);
		new UploadCommandSet(sessions).registerAll(registry);
		new DownloadCommands(sessions).registerAll(registry);
	}

	@After
	public void closeSession() {
		if (sessions.session != null)
			sessions.session.dispose();
	}

	static int code(ApiMessage message) {
		try {
			CommandRegistry.getInstance().execute(message);
		} catch (CommandExecutionException e) {
			return e.getCode();
		}
		return -1;
	}

	@Test
	public void onlyTheOpenSessionIsAccepted() throws Exception {
		assertEquals(102, code(new ApiMessage("listUploads", 7)));
		sessions.session = new Session(7, null, "test");
		assertEquals(0, registry.execute(new ApiMessage("listUploads", 7)).getItems().length);
		assertEquals(102, code(new ApiMessage("uploadStatus", 8, 1)));
	}

	@Test
	public void unknownTasksAndCancel() throws Exception {
		Session session = new Session(7, null, "test");
		sessions.session = session;
		assertEquals(255, registry.execute(new ApiMessage("downloadStatus", 7, 1)).getItem(0));
		assertEquals(109, code(new ApiMessage("cancelUpload", 7, 1)));
		assertEquals(112, code(new ApiMessage("cancelDownload", 7, 1)));

		Task task = new Task(session);
		task.onProgress(200);
		int id = session.addTask(task);
		task.onProgressBytes(50);
		assertEquals(25, task.getProgress());
		task.done();
		assertEquals(100, task.getProgress());
		assertSame(task, session.getTask(id));
		task.cancel();
		assertNull(session.getTask(id));
	}
}
