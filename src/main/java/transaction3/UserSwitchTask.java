/*
 * On login with no session active, drops any commit in flight, begins a session for the user's
 * account and wraps each reloaded transaction in a key waiter. The monitor then commits nothing
 * until their elements are available.
 */
package transaction3;

import services.ServiceLocator;
import com.lanladex.domain.identity.users.UserAccount;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

class UserSwitchTask implements Runnable
  {
  final TransactionMonitor monitor;
  private final UserAccount user;
	
  UserSwitchTask(TransactionMonitor monitor, UserAccount user)
    {
    this.monitor = monitor;
		this.user = user;
    }

  public void run()
    {
    if (monitor.pendingStore.hasActiveSession()) return;
    
    monitor.abandonCommit();
  	
    ServiceLocator.getInstance().getElementStore().doNothing();
    ServiceLocator.getInstance().getStampStore().doNothing();
    
    Collection keys = monitor.pendingStore.beginSession(user.getAccountKey());
    
    // With no reloaded transactions, keyWaiters is left as it was.
    if (!keys.isEmpty())
      {
      monitor.keyWaiters = new LinkedList();

      for (Iterator i = keys.iterator(); i.hasNext();)
        {
        AbstractTransaction trans = (AbstractTransaction) i.next();
        
        monitor.keyWaiters.add(new KeyWaitTransaction(monitor, trans));
        }
      }
    
    monitor.notifyListeners();
    }
  }
