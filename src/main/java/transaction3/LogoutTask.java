/*
 * Ends the active user session on the thread draining the approval queue. It drops queued and
 * in-flight work, begins a session with no user, clears key waiters and cached elements, then
 * notifies listeners and logs the identity out.
 */
package transaction3;

import com.lanladex.domain.identity.UserSession;

class LogoutTask implements Runnable
  {
  final TransactionMonitor monitor;
  private final UserSession identity;

  LogoutTask(TransactionMonitor monitor, UserSession identity)
    {
    this.monitor = monitor;
    this.identity = identity;
    }

  public void run()
    {
    if (!monitor.pendingStore.hasActiveSession()) return;
    
    monitor.incoming.clear();
    monitor.abandonCommit();
    monitor.pendingStore.beginSession(null);
    
    monitor.keyWaiters = null;
    monitor.elementService.clearAll();
    
    monitor.notifyListeners();
    identity.logout();
    }
  }
