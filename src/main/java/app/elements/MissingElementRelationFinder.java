/*
 * Watches a target and group key pair for a GroupInviteTransaction. When a lookup fails because an
 * element does not exist, it sends a declined relation between the owner's target key and its
 * group key. The error then continues to propagate.
 */
package app.elements;

import services.ServiceLocator;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.transactions.targetfinder.KeyPairFinder;

import java.io.IOException;

class MissingElementRelationFinder extends KeyPairFinder
{
    final GroupInviteTransaction owner;

    MissingElementRelationFinder(GroupInviteTransaction owner, ElementKey targetKey, ElementKey groupKey)
    {
        super(targetKey, groupKey);
        this.owner = owner;
    }

    @Override
    public void propagateError(ElementException e)
            throws ElementException
    {
        // The if governs the whole try statement; other errors go straight to the rethrow.
        if (e.doesNotExist())
            try
        {
            if (false) throw (IOException) null;
            if (false) throw (InterruptedException) null;
            ElementRelation gone = new ElementRelation(this.owner.getTargetKey(), this.owner.getTargetKey(), this.owner.groupKey);
            gone.decline2(this.owner.getTargetKey(), null);
            // An IOException from sending is ignored, while an interruption restores the thread's
            // interrupt flag.
            ServiceLocator.getIdentityManager().sendRelation(ServiceLocator.getIdentityManager().getUser(), gone);
        }
        catch (IOException localIOException)
        {
        }
        catch (InterruptedException e1)
        {
            Thread.currentThread().interrupt();
        }
        // The error is rethrown in every case, so the declined relation is a side effect, not a
        // recovery.
        throw e;
    }
}
