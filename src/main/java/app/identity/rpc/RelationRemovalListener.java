/*
 * Reply callback for requestRelation, receiving one ElementRelation; it is also an ErrorListener.
 */
package app.identity.rpc;

import com.lanladex.domain.identity.relation.ElementRelation;

import client.ErrorListener;

public interface RelationRemovalListener extends ErrorListener {
    void onRelationRemoved(ElementRelation relation);
}
