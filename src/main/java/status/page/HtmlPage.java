/*
 * A status page that renders its name as a heading, followed by a paragraph holding the content a
 * subclass supplies; every instance reports the STATUS page type.
 */
package status.page;

import com.lanladex.common.status.frontend.EPage;

public abstract class HtmlPage implements Page {
	protected static final EPage page = EPage.STATUS;
	private final String name;

	public HtmlPage(String name) {
		this.name = name;
	}

	public abstract String getContent();

	@Override
	public String getHtml() {
		String html = "<h2>" + name + "</h2>";
		html += "<p>" + getContent() + "</p>";
		return html;
	}

	@Override
	public EPage getPageType() {
		return page;
	}
}
