/*
 * Response future sent with each report; reset clears its result.
 */
package app.logging;

import logging.Resettable;
import client.PostResponseFuture;

class ReportFlushTask extends PostResponseFuture implements Resettable {

    public void reset() {
        super.setResult (null);
    }

}
