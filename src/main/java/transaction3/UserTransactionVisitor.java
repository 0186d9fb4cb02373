/*
 * Rebuilds a user's active transaction list while the store is traversed. Entries whose key
 * belongs to the given user are re-linked to their key and appended in visit order, and the last
 * matching key becomes the store's tail.
 */
package transaction3;

import com.lanladex.common.compiler.serialization.SerialObject;
import com.lanladex.common.domain.ElementKey;

import solrira.service.IVisitor;

class UserTransactionVisitor implements IVisitor
  {
  final PendingTransactionQueue store;
  private final ElementKey userKey;

  UserTransactionVisitor(PendingTransactionQueue store, ElementKey key)
    {
    this.store = store;
    userKey = key;
    }

  public void visitEntry(VersionedKey key, SerialObject ser)
    {
    AbstractTransaction tr;
    
    if (key.user.equals(userKey))
      {
      tr = (AbstractTransaction) ser;
      tr.setCallback(key);

      store.activeTransactions.addLast(tr);
      store.tailKey = key;
      }
    }

  public void visit(Object key, Object data)
    {
    visitEntry((VersionedKey) key, (SerialObject) data);
    }
  }
