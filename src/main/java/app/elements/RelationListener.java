/*
 * Adapts relation callbacks to a ResponseFuture: onRelations passes the received ElementRelation
 * array straight to setResult.
 */
package app.elements;

import app.identity.rpc.RelationsListener;
import client.ResponseFuture;
import com.lanladex.domain.identity.relation.ElementRelation;

class RelationListener extends ResponseFuture implements RelationsListener {
	final GroupRepairTransaction transaction;

	RelationListener(GroupRepairTransaction transaction) {
		super();
		this.transaction = transaction;
	}

	public void onRelations(ElementRelation[] relations) {
		super.setResult(relations);
	}
}
