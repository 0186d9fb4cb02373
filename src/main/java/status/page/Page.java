/*
 * Contract for a status page: its HTML and its page type.
 */
package status.page;

import com.lanladex.common.status.frontend.EPage;

public interface Page {
	public String getHtml();
	public EPage getPageType();
}
