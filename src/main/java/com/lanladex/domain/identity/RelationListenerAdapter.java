/*
 * Future that the transport completes through onRelationRemoved; IdentityService.updateRelation
 * makes one per request and waits on it for the server's relation.
 */
package com.lanladex.domain.identity;

import client.ResponseFuture;
import app.identity.rpc.RelationRemovalListener;

import com.lanladex.domain.identity.relation.ElementRelation;

class RelationListenerAdapter extends ResponseFuture implements RelationRemovalListener { 
    final IdentityService outer;
    
    RelationListenerAdapter(IdentityService outer1){
        super();
        outer=outer1;
    }
    public void onRelationRemoved(ElementRelation relation){
        super.setResult(relation);
    }
    
}
