/*
 * Files links for posted entries under the session owner's posted-files folder, inside a child
 * folder for the posted element. Each step in the chain supplies the key for the next: the folder
 * key, then the child key, then the child folder. Missing groups are created with transactions
 * that are awaited before the chain goes on. The final posting is enlisted but not awaited.
 * Failures are reported with the number of files, and an interrupt restores the thread's flag.
 */
package app.posting;

import app.element.ContainerElement;

import app.element.FolderElement;
import app.element.FolderEntry;
import app.element.UserElement;

import services.ServiceLocator;

import app.transactions.CreateGroupTransaction;
import app.transactions.PostItemsTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.NoMatchFoundElementException;
import com.lanladex.domain.meta.storage.transaction.exception.TransactionExecutionException;

class PostLinkTask implements Runnable {

  private final ElementKey key;
  private final FolderEntry[] files;

  PostLinkTask(ElementKey key, FolderEntry[] files) {
    this.key = key;
    this.files = files;
  }

  @Override
  public void run() {
    try {
      UserElement owner = ServiceLocator.getSessionContext().getOwner();
      // Look up the posted files folder, creating it on first use.
      ElementKey groupKey = owner.getAccessList().getKeyOfType((byte) 25);
      // The creation has to finish before getGroupKey is read, so the thread blocks in
      // awaitCompletion.
      if (groupKey == null) {
        CreateGroupTransaction creation = new CreateGroupTransaction(owner);
        creation.enlist();
        creation.awaitCompletion();
        groupKey = creation.getGroupKey();
      }

      // Loads the folder by the owner's keys and the group key, whether that key was found or just
      // created.
      FolderElement folder = (FolderElement) owner.getCryptoContext().getOrLoadByKeys(owner, owner.getKey(),
          groupKey, true);

      ElementKey childKey;
      // When the folder has no child for the posted element, a NoMatchFoundElementException makes
      // the catch create one, named after the posted container.
      try {
        if (false) throw (NoMatchFoundElementException) null;
        childKey = folder.createChildKey(key);
      } catch (NoMatchFoundElementException e) {
        ContainerElement posted = (ContainerElement) owner.getCryptoContext().openElement(null, new KeyKey(key),
            true);
        CreateGroupTransaction childCreation = new CreateGroupTransaction(folder, posted.getName(), key);
        childCreation.enlist();
        childCreation.awaitCompletion();
        childKey = childCreation.getGroupKey();
      }
      FolderElement childFolder = (FolderElement) owner.getCryptoContext().getOrLoadByKeys(owner,
          owner.getKey(), childKey, true);
      PostItemsTransaction posting = new PostItemsTransaction(childFolder, files);
      // Enlisted without awaiting, so run returns before the links are stored and later failures
      // are not reported here.
      posting.enlist();
    } catch (ElementException e) {
      ServiceLocator.getErrorHandler().report(
          "Could not add link to " + files.length + " posted files to the posted files folder.",
          e);
    } catch (InterruptedException e) {
      // Sets the interrupt flag again so that the scheduler thread still sees the interruption.
      Thread.currentThread().interrupt();
    } catch (TransactionExecutionException e) {
      ServiceLocator.getErrorHandler().report(
          "Could not add link to " + files.length + " posted files to the posted files folder.",
          e);
    }
  }
}
