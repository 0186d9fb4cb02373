/*
 * Holds one client session: its id, root item, application name and a table of tasks keyed by task
 * id. addTask numbers each task, records it and submits it to a SessionTaskRunner built for this
 * session; commands later find tasks again by id or by exact class.
 */
package app.command;

import app.scheduling.QueueWorker;
import application.ClientApplication;
import com.lanladex.service.model.item.obtained.UserItem;
import gnu.trove.TIntObjectHashMap;

import java.util.ArrayList;

public class Session {

	private final int id;
	/**
	 * Task ids start at 1 and rise by one per addTask, so 0 is never issued.
	 */
	private int nextTaskId = 1;
	private final UserItem rootItem;
	private final String applicationName;

	private QueueWorker taskExecutor;
	private final TIntObjectHashMap tasks;

	public Session(int id, UserItem rootItem, String applicationName) {
		this.id = id;
		this.rootItem = rootItem;
		this.applicationName = applicationName;

		this.tasks = new TIntObjectHashMap();
		this.taskExecutor = new SessionTaskRunner(this, "Session Task Executor");

	}

	public synchronized int addTask(EventfulTask task) {
		// Id and table entry are set before submitting, so the task is already findable by id when
		// the runner starts it.
		int id = nextTaskId++;
		task.setId(id);
		tasks.put(id, task);
		this.taskExecutor.submit(task);
		return id;

	}

	public synchronized ArrayList getTasksOfClass(Class clazz) {
		ArrayList okTasks = new ArrayList();

		for (Object current : tasks.getValues()) {
			// Exact class comparison: subclasses of clazz are not included.
			if (current.getClass() == clazz) {
				okTasks.add(current);
			}
		}

		return okTasks;
	}

	public int getId() {
		return this.id;
	}

	public String getApplicationName() {
		return this.applicationName;
	}

	public UserItem getRootItem() {
		return this.rootItem;
	}

	public synchronized void removeTask(int id) {
		tasks.remove(id);
	}

	public synchronized EventfulTask getTask(int id) {
		return (EventfulTask) tasks.get(id);
	}

	public void dispose() {
		taskExecutor.shutdown();
	}

	public boolean isIdle() {
		if (taskExecutor.isBusy()) {
			return false;
		}
		if (ClientApplication.isInitialized()) {
			if (!ClientApplication.getInstance().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public int getBusyCount() {
		return taskExecutor.getTotalCount();
	}

	public synchronized int getIdleCount() {
		// Tasks still in the table minus those the runner counts, e.g. 5 recorded and 2 counted
		// gives 3.
		return tasks.size() - getBusyCount();
	}
}
