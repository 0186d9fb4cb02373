/*
 * Reply callback for requestSigned, receiving an ElementRelation array; it is also an
 * ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.domain.identity.relation.ElementRelation;

import client.ErrorListener;

public interface RelationsListener extends ErrorListener {
    void onRelations(ElementRelation[] relations);
}
