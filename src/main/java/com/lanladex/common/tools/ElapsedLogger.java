/*
 * Prints messages to a stream, each followed by the milliseconds since the logger was built. The
 * no-argument form uses standard output and no prefix.
 */
package com.lanladex.common.tools;

import java.io.PrintStream;

/**
 * Prints messages together with the milliseconds elapsed since creation.
 */
public class ElapsedLogger {
	
	private static ThreadLocal threadLocal=new ThreadLocal();
	private long startTime=System.currentTimeMillis();
	private String prefix;
	private PrintStream out;

	public ElapsedLogger() {
		this(System.out,"");
	}
	
	public ElapsedLogger(PrintStream out,String prefix) {
		this.out=out;
		this.prefix=prefix;
	}
	
	public long elapsed() {
		return System.currentTimeMillis()-startTime;
	}
	
	public void log(String message) {
		// Example: prefix "io ", message "read" and 42 ms elapsed print io read: 42.
		out.println(prefix+message+": "+elapsed());
	}
}
