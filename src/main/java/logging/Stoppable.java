/*
 * Error listener that can also be asked to stop.
 */
package logging;

import client.ErrorListener;

public interface Stoppable extends ErrorListener
{
   void stop();
}
