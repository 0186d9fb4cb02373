/*
 * Error listener that can also be asked to start.
 */
package logging;

import client.ErrorListener;

public interface Startable extends ErrorListener
{
   void start();
}
