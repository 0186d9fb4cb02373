/*
 * Relation update exception for an outdated update, always created with alreadyDone false.
 */
package com.lanladex.domain.identity.relation;

public class RelationUpdateOutdatedException extends RelationUpdateException {

    private static final long serialVersionUID = 1L;

    public RelationUpdateOutdatedException(ElementRelation relation) {
        super(relation, false);
    }
}
