/*
 * Callbacks for a group's relation update and for a refresh; login passes one to RelationManager.
 */
package com.lanladex.domain.identity;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.relation.ElementRelation;

public interface RelationListener
{

	void onRelationUpdated(ElementKey group,ElementRelation r);
	void onRefreshed();
}
