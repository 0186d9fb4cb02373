/*
 * Renders environment details and a dump of thread stacks as HTML, escaping the text first so the
 * <br> tags added afterwards are the only markup.
 */
package status.page;

import app.logging.ErrorReporter;
import com.lanladex.common.status.frontend.EPage;

public class TracePage implements Page {
	protected static final EPage page = EPage.TRACE;

	public String getContent() {
		return LogPage.escapeHtml(ErrorReporter.buildEnvironmentInfo() + "\n\n" + ErrorReporter.dumpThreadStacks(false)).replaceAll("\n", "<br>");
	}

	@Override
	public String getHtml() {
		return getContent();
	}

	@Override
	public EPage getPageType() {
		return page;
	}
}
