package transaction;

import app.access2.PageIndex;
import app.elements.RelationUpdateTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.NotLoggedInException;

/**
 * The group update that follows a group's page index becoming available: the relation update of
 * app.elements under the name the identity side uses. It is stored and read back as that
 * transaction (same type).
 */
public class GroupUpdateTransaction extends RelationUpdateTransaction {

    /**
     * shouldNotify lets an already activated key be processed again and confirms the relation.
     */
    public GroupUpdateTransaction(ElementKey groupKey, PageIndex pageIndex, boolean shouldNotify) throws NotLoggedInException {
        super(groupKey, pageIndex, shouldNotify);
    }
}
