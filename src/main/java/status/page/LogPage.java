/*
 * A logging handler that keeps the latest records in a BoundedList and renders them as HTML,
 * newest first, as one colored line per record. publish is the only writer and getContent the
 * reader. The shared date formatter is locked while it is in use.
 */
package status.page;

import com.lanladex.common.status.frontend.EPage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class LogPage extends Handler implements Page {
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM yyyy HH:mm:ss z");
	protected static final EPage page = EPage.LOG;
	private final BoundedList records;

	public LogPage(int size) {
		records = new BoundedList(size);
	}

	public String getContent() {
		String html = "";
		for (LogRecord rec : (List<LogRecord>) records.getList()) {
			Level level = rec.getLevel();
			String color;
			// SEVERE is red, WARNING is orange, and every other level, including INFO and custom
			// levels, is green.
			if (level == Level.SEVERE)
				color = "red";
			else if (level == Level.WARNING)
				color = "#ff6600";
			else
				color = "green";
			html += "<span style='color: " + color + "'>";
			// SimpleDateFormat is not thread-safe and this instance is static, so concurrent
			// renders take its lock.
			synchronized (dateFormat) {
				html += dateFormat.format(new Date(rec.getMillis())) + " - ";
			}
			html += level.getName() + " - ";
			// getMessage is the raw message without parameter substitution; a null message escapes
			// to null and is appended as the text "null".
			html += escapeHtml(rec.getMessage());
			html += "</span><br />";			
		}
		return html;
	}

	// Log messages are plain text; keep them from being interpreted as markup
	static String escapeHtml(String text) {
		if (text == null)
			return null;
		// Ampersands are replaced first so the entities added afterwards are not escaped again;
		// "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&#39;").replace("\"", "&quot;");
	}

	@Override
	public void publish(LogRecord record) {
		record.getSourceClassName();
		records.add(record);
	}

	@Override
	public String getHtml() {
		return getContent();
	}

	@Override
	public void close() {
	}

	@Override
	public void flush() {
	}

	@Override
	public EPage getPageType() {
		return page;
	}
}
