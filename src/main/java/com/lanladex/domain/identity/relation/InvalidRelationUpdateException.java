/*
 * Unchecked-or-checked per its base class, this exception wraps the relation whose status step was
 * refused and hands it back, cast, through getRelation.
 */
package com.lanladex.domain.identity.relation;

import com.lanladex.common.exception.LanladexObjectException;

public class InvalidRelationUpdateException extends LanladexObjectException {

    private static final long serialVersionUID = 1L;

    public InvalidRelationUpdateException(ElementRelation relation) {
        super(relation);
    }

    public ElementRelation getRelation() {
        return (ElementRelation) super.getObject();
    }

}
