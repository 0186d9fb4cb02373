/*
 * Error listener that can also be asked to reset.
 */
package logging;

import client.ErrorListener;

public interface Resettable extends ErrorListener
{

   void reset();
}
