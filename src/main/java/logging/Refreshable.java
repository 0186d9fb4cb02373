/*
 * Error listener that can also be asked to refresh.
 */
package logging;

import client.ErrorListener;

public interface Refreshable extends ErrorListener
{
   void refresh();
}
