package app.monitor;

import client.ErrorListener;

/**
 * Receives the outcome of a report sent to the MONITORING server.
 */
public interface ReportListener extends ErrorListener {

	/**
	 * Called when the server took the report.
	 */
	void onReport();
}
