/*
 * Receives relations requested by RelationTable.broadcastUpdate and matches them against the
 * owning table's entries. For each entry whose shared record key equals the watched element key,
 * it enlists a RelationUpdateTransaction for each relation that meets three conditions. Those
 * conditions are that the relation's other party, relative to the session's subscriber, is that
 * entry's key, and that the other party's link is non-null and differs from the watched key. I/O
 * and remote failures are rethrown unchecked as ApplicationRuntimeException.
 */
package app.relation.store;

import app.element.GroupElement;
import app.identity.rpc.RelationsListener;
import app.relation.RelationUpdateTransaction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.rmi.exception.RemoteException;
import com.lanladex.domain.identity.relation.ElementRelation;
import com.lanladex.domain.meta.exception.NotLoggedInException;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

class RelationUpdateCallback implements RelationsListener {

  final RelationTable owner;

  private final ElementKey elementKey;
  private final GroupElement session;

  RelationUpdateCallback(RelationTable relationTable, ElementKey elementKey, GroupElement senter) {
    owner = relationTable;
    this.elementKey = elementKey;
    session = senter;
  }

  @SuppressWarnings("unchecked")
  public void onRelations(ElementRelation[] rels) {
    // Iterates the map the table holds at this moment. Because the table swaps maps instead of
    // editing them, concurrent changes do not disturb this loop.
    for (Map.Entry<ElementKey, RelationEntry> entry : (Set<Map.Entry<ElementKey, RelationEntry>>) owner.entries.entrySet()) {
      RelationEntry rentry = entry.getValue();

      if (rentry.getSharedRecord() != null && rentry.getSharedRecord().getKey().equals(elementKey)) {
        for (ElementRelation relation : rels) {
          ElementKey other = relation.getOther(session.getSubscriber());
          // A relation is skipped if it concerns a different entry, has no link for the other
          // party, or already links the other party to the watched key.
          if (!other.equals(entry.getKey()) ||
              relation.getLink(other) == null ||
              relation.getLink(other).equals(elementKey)) {
            continue;
          }

          try {
            // NotLoggedInException skips only this relation, and the loop continues with the rest.
            new RelationUpdateTransaction(relation, true).enlist();
          } catch (NotLoggedInException e) {
            // not logged in: skip this relation
          }          
        }
      }
      else if (rentry.getOwnRecord().getKey().equals(elementKey)) {
        for (ElementRelation relation : rels) {
          if (relation.getOther(session.getSubscriber()).equals(entry.getKey())) {
            ElementKey link = relation.getLink(session.getSubscriber());
            if (link == null)
              continue;

            // comparison result is not used
            link.equals(elementKey);
          }
        }
      }
    }
  }

  /**
   * Both error callbacks turn the checked failure into an ApplicationRuntimeException thrown to
   * the caller of the listener.
   */
  public void onIOException(IOException error) {
    throw new ApplicationRuntimeException(error);
  }

  public void onRemoteException(RemoteException error) {
    throw new ApplicationRuntimeException(error);
  }
}
