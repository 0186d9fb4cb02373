package com.lanladex.common.status.frontend;

/**
 * The pages of the status front end. Each status page (status.page.Page) names the page it is
 * shown on; the status server serves a page at its path, STATUS also at "/".
 */
public enum EPage {
	STATUS("status", "Status"),
	LOG("log", "Log"),
	TRACE("trace", "Trace");

	private final String path;
	private final String title;

	private EPage(String name, String title) {
		this.path = "/" + name;
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * @return the page served at the given path, null if there is none
	 */
	public static EPage forPath(String path) {
		if (path == null || path.equals("") || path.equals("/")) {
			return STATUS;
		}
		for (EPage page : values()) {
			if (page.path.equals(path)) {
				return page;
			}
		}
		return null;
	}
}
