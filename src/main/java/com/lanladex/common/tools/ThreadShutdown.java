/*
 * Shuts down the other threads in the caller's thread group with rising force as time passes.
 * First it interrupts daemons, then stops daemons and interrupts the rest, then stops all of them,
 * and finally runs a runnable the caller supplies. shutdown polls every 100 ms and returns once no
 * thread it may act on remains, or after that runnable has run.
 */
package com.lanladex.common.tools;

public class ThreadShutdown {

	// milliseconds
	private int[] escalationThresholds=new int[3];
	private long startTime;
	private String [] ignoredNames;
	
	public ThreadShutdown(String...ignoredNames) {
		this(3000,6000,7000,ignoredNames);
	}
	
	
	public ThreadShutdown(int interruptTime,int stopDaemonsTime,int stopNonDaemonTime,String...ignoredNames) {
		// interrupt daemon threads (3 seconds by default)
		escalationThresholds[0]=interruptTime;
		// stop daemon threads (6 seconds by default)
		escalationThresholds[1]=stopDaemonsTime;
		// stop non daemon threads (7 seconds by default)
		escalationThresholds[2]=stopNonDaemonTime;
		// The clock starts here, not in shutdown, so time that passes before shutdown is called
		// counts toward escalation.
		startTime=System.currentTimeMillis();
		
		this.ignoredNames=ignoredNames;
	}

	
	public void shutdown(Runnable userInterrupter) {
		boolean escalate=true;
		try {
			System.out.println("Shutting down...");
			ThreadGroup group=Thread.currentThread().getThreadGroup();
			while (escalate) {
				// The level is the number of thresholds already passed; once all of them have
				// passed, the runnable runs and the loop ends.
				int currentLevel=currentLevel();
				// escalate beyond what the above thresholds can do:
				if (currentLevel==this.escalationThresholds.length) {
					userInterrupter.run();
					break;
				}
				boolean foundOne=false;
				Thread threads[]=new Thread[group.activeCount()];
				// enumerate fills at most the array's length, includes threads in subgroups and
				// returns how many it wrote.
				int x=group.enumerate(threads,true);
				for (int i=0;i<x;i++) {
					if (threads[i]==Thread.currentThread()) continue;
					if (isIgnored(threads[i].getName())) {
						continue;
					}
					foundOne=true;
					escalate(currentLevel,threads[i]);
				}
				// The loop ends as soon as a pass finds no thread to act on.
				escalate=foundOne;
				if (escalate) {
					Thread.sleep(100);
				}
			}
					
		} catch (InterruptedException e) {
			// run the user interrupter as well
        	userInterrupter.run();
        	// Sets the interrupt flag again, since it was cleared when InterruptedException was
        	// thrown.
        	Thread.currentThread().interrupt();
		} 
		
	}


	private boolean isIgnored(String name) {
		for (String ignored: this.ignoredNames) {
			// Names are matched case-insensitively.
			if (ignored.equalsIgnoreCase(name)) return true;
		}
		return false;
	}


	private void escalate(int currentLevel, Thread thread) {
		switch (currentLevel) {
			case 0:
				if (thread.isDaemon()) thread.interrupt();
				break;
			case 1:
				//stop daemons, interrupt the others
				if (thread.isDaemon()) thread.stop();
				else thread.interrupt();
				break;
			case 2:
				System.out.println("Had to kill thread "+thread);
				//stop non daemons
				thread.stop();
				break;
		}
		
	}


	private int currentLevel() {
		// With the defaults, 4500 ms elapsed passes 3000 but not 6000, giving level 1; at 7000 ms
		// or more the result is 3.
		long totalTime=System.currentTimeMillis()-startTime;
		int idx=0;
		while (idx<this.escalationThresholds.length) {
			int x=this.escalationThresholds[idx];
			if (totalTime<x) break;
			idx++;
		}
		return idx;
	}
	
}
