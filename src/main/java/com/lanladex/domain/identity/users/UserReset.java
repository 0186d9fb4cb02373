/*
 * A response future that completes with a null result when the reset callback fires.
 */
package com.lanladex.domain.identity.users;

import app.identity.rpc.ResetListener;
import client.ResponseFuture;

public class UserReset extends ResponseFuture implements ResetListener
{
  @Override
  public void onReset()
  {
    super.setResult( null );
  }
}
