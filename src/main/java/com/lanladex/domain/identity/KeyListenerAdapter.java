/*
 * Future that the transport completes through onRemoved; IdentityService.lookupKey makes one per
 * request and reads the element key from it.
 */
package com.lanladex.domain.identity;

import client.ResponseFuture;
import app.identity.rpc.RemovalListener;

import com.lanladex.common.domain.ElementKey;

class KeyListenerAdapter extends ResponseFuture implements RemovalListener{
    final IdentityService outer;
    
    KeyListenerAdapter(IdentityService outer1){
        super();
        outer=outer1;
        
    }
    public void onRemoved(ElementKey key){
        super.setResult(key);
    }
}
