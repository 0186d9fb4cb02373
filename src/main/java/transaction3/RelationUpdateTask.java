/*
 * Adds a fixed array of relations to the current session when run. Being logged out is silently
 * ignored, and an interruption restores the thread's interrupt flag so code further up can still
 * see it.
 */
package transaction3;

import services.ServiceLocator;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.NotLoggedInException;

class RelationUpdateTask implements Runnable
  {
  final AbstractTransaction owner;
  private final ElementRelation[] relations;

  RelationUpdateTask(AbstractTransaction owner, ElementRelation[] data)
    {
    this.owner = owner;
    relations = data;
    }

  public void run()
    {
    try
      {
      // addRelations throws InterruptedException without declaring it
      if (false) throw (InterruptedException) null;
      ServiceLocator.getIdentityContext().getSession().getRelations().addRelations(relations);
      }
    catch (NotLoggedInException e)
      {
      }
    catch (InterruptedException e)
      {
      Thread.currentThread().interrupt();
      }
    }
  }
