/*
 * Declares one callback that receives an ApplicationRuntimeException at shutdown.
 */
package app.scheduling;

import com.lanladex.common.exception.ApplicationRuntimeException;

public interface ShutdownListener {
    public void shutdown(ApplicationRuntimeException e);
}
