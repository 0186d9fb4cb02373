/*
 * Status page titled "Memory Usage" whose content reports the runtime's free, total and maximum
 * heap, each passed through FormatUtils.formatBytes. Application queues one instance on
 * construction.
 */
package com.lanladex.application;

import com.lanladex.common.tools.FormatUtils;
import status.page.HtmlPage;

/**
 * status page showing the current memory usage
 *
 */
public class MemoryUsageInfo extends HtmlPage {

	public MemoryUsageInfo () {super ("Memory Usage");}
	
	@Override
	public String getContent () {
		long free = Runtime.getRuntime ().freeMemory ();
		long total = Runtime.getRuntime ().totalMemory ();
		long max = Runtime.getRuntime ().maxMemory ();
		
		return new StringBuilder ()
		.append ("Free: ").append (FormatUtils.formatBytes (free))
		.append (", total: ").append (FormatUtils.formatBytes (total))
		.append (", max: ").append (FormatUtils.formatBytes (max))
		.toString ();
	}
	
}
