/*
 * Static helpers that build element transactions, put them on the service locator's transaction
 * queue and return them so callers can track them. The link-posting helper differs: it schedules a
 * PostLinkTask as disk I/O and returns nothing.
 */
package app.posting;

import app.element.ContainerElement;
import app.element.Element;
import app.element.FolderEntry;
import app.element.GroupElement;

import app.relation.ClearanceRemoval;

import app.transaction4.RenameTransaction2;

import app.scheduling.Scheduler;

import services.ServiceLocator;

import app.transactions.MultiTargetTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.OwnedPayloadRecord;

public class ElementTasks {

  public static MultiTargetTransaction newBlobTask(Element elemnet, ElementKey[] keys,
      OwnedPayloadRecord... records) {
    MultiTargetTransaction transaction = new MultiTargetTransaction(elemnet, keys, records);
    ServiceLocator.getInstance().getTransactionQueue().enqueue(transaction);
    return transaction;
  }

  public static RenameTransaction2 newLinkTask(ContainerElement parent, Element child,
      FileName newName) {
    // The rename uses the child's own group (subscriber) key and key. The parent argument is not read.
    RenameTransaction2 transaction = new RenameTransaction2(child.getSubscriber(), child.getKey(), newName);
    ServiceLocator.getInstance().getTransactionQueue().enqueue(transaction);
    return transaction;
  }

  /**
   * The group key is the key of type 0x15 in the deleted element owner's access list; it is looked
   * up before the removal is built and passed to it with the parent keys.
   */
  public static ClearanceRemoval newFolderTask(GroupElement deleted, ElementKey... parents) {
    ElementKey groupKey = deleted.getOwner().getAccessList().getKeyOfType((byte) 0x15);
    ClearanceRemoval removal = new ClearanceRemoval(deleted, groupKey, parents);
    ServiceLocator.getInstance().getTransactionQueue().enqueue(removal);
    return removal;
  }

  /**
   * The postable-type check runs only when assertions are enabled; the task is scheduled with a
   * delay of 0.
   */
  public static void postLinks(ElementKey postedElem, FolderEntry... postedLinks) {
    assert postedElem.isOfTypes(ElementTypeGroups.POSTABLE_TYPES);
    PostLinkTask task = new PostLinkTask(postedElem, postedLinks);
    Scheduler.scheduleDiskIo(0L, task);
  }

}
