/*
 * Exception for a failed relation update that stores the relation as its object plus an
 * alreadyDone flag; getRelation casts the stored object back.
 */
package com.lanladex.domain.identity.relation;

import com.lanladex.common.exception.LanladexObjectException;

public class RelationUpdateException extends LanladexObjectException {

    private static final long serialVersionUID = 1L;

    private boolean alreadyDone;
    
    public RelationUpdateException(ElementRelation relation, boolean alreadyDone) {
        super(relation);
        this.alreadyDone = alreadyDone;
    }

    public ElementRelation getRelation() {
        return (ElementRelation) super.getObject();
    }

}
