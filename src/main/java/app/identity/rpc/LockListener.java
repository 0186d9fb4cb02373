/*
 * Lock callback with no arguments that also extends ErrorListener.
 */
package app.identity.rpc;

import client.ErrorListener;

public interface LockListener extends ErrorListener
{
    void onLocked();
}
