/*
 * Forwards any accepted value, which must be an ExtendedLoginListener, to refresh, which calls
 * onReady on it.
 */
package com.lanladex.domain.identity.users;

import com.lanladex.common.tools.ValueCallback;
import com.lanladex.domain.identity.ExtendedLoginListener;

class EarnedChangeHandler implements ValueCallback
{
  final UserAccount owner;
  
  EarnedChangeHandler(UserAccount owner)
  {
    this.owner = owner;
  }
  
  public void refresh( ExtendedLoginListener l )
  {
    l.onReady();
  }

  public void accept( Object o )
  {
    refresh( (ExtendedLoginListener) o );
  }
}
