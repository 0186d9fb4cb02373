/*
 * Callback that receives one ElementRelation; it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.domain.identity.relation.ElementRelation;

import client.ErrorListener;

public interface RelationListener extends ErrorListener {
    void onRelation(ElementRelation relation);
}
