/*
 * Adds or removes one entry in a group's ElementRecordMap as a transaction. perform takes the
 * first own element. If that element is still the group, perform first creates the map and
 * registers the map's key in the group's access list. It then puts or removes the entry according
 * to add. After commit, the target link is released through the link tracker. Only target crosses
 * the byte buffer, as one id-tagged block.
 */
package app.transaction4;

import com.lanladex.domain.meta.exception.NotLoggedInException;
import app.cache3.CacheContents;
import app.element.GroupElement;
import app.element2.ElementRecordMap;
import services.ServiceLocator;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;
import transaction3.IdentityRelationMessage;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.tools.BufferCodec;

import java.nio.ByteBuffer;

public class ElementRelationTransaction
    extends AbstractTransaction {
  private ElementLink target;
  private ElementKey key;

  private boolean add;

  /**
   * Binds to the root group from ServiceLocator. target, key and add are assigned after the
   * delegating call because that constructor does not store them.
   */
  public ElementRelationTransaction(final ElementLink target,
                                    final ElementKey key,
                                    final boolean add) throws NotLoggedInException {
    this(ServiceLocator.getInstance().getRootGroup(), target);
    this.target = target;
    this.key = key;
    this.add = add;
  }

  public ElementRelationTransaction(GroupElement group, ElementLink link) {
    super(group.getSubscriber(), getAnchorKey(group));
  }

  // the group's record map key if it has one, else the group's own key
  private static ElementKey getAnchorKey(GroupElement group) {
    ElementKey anchorKey = group.getAccessList().getKeyOfType((byte) 28);
    if (anchorKey == null) {
      anchorKey = group.getKey();
    }
    return anchorKey;
  }

  protected void perform(TransactionElements transElements) {
    MetaElement element = transElements.getOwnElements()[0];
    ElementRecordMap map = null;
    // The group has no map yet, so a new map is created. Its key goes into the group's access
    // list, and the map joins the transaction elements alongside the group.
    if (element instanceof GroupElement) {
      GroupElement group = (GroupElement)element;
      map = new ElementRecordMap(group);
      group.getAccessList().addKey(map.getKey());
      transElements.addElement(map);
    }
    else {
      // Any own element that is neither a group nor an ElementRecordMap fails this cast with a
      // ClassCastException.
      map = (ElementRecordMap)element;
    }
    // Removal goes by key alone; target is used only when adding.
    if (add) {
      map.putEntry(target, key);
    }
    else {
      map.removeEntry(key);
    }
  }

  public short getType() {
    return 168;
  }

  protected synchronized void onCommit(CacheContents cacheContents,
                                       IdentityRelationMessage message) {
    super.onCommit(cacheContents, message);
    // If the superclass commit throws, this release is skipped.
    ServiceLocator.getLinkTracker().releaseLink(target);
  }




  public ElementRelationTransaction() {
  }

  /**
   * Reads a count byte, then that many blocks, each a serialized length, an int id and a body. The
   * target id is decoded here, other ids go to addBlock, and readBlock runs after each block.
   */
  public int getSizeHint(ByteBuffer buffer) {
    int hdr = super.getSizeHint(buffer);
    byte numBlocks = buffer.get();
    for (int i = 0; i < numBlocks; ++i) {
      int w_Length = BufferCodec.readSerialized(buffer);
      int w_Id = buffer.getInt();
      int prevPos = buffer.position();
      switch (w_Id) {
      case 0x002FF57C:
        target = ElementLink.read(buffer);
        break;
      default:
        addBlock(buffer, w_Length, w_Id, hdr);
      } // switch
      readBlock(buffer, prevPos, w_Length, w_Id);
    } // for each block
    return hdr + 1;
  }

  public int getBodySize(ByteBuffer buffer) {
    int hdr = super.getBodySize(buffer);
    int pos = reserveByte(buffer);
    byte numBlocks = 0;

    if (target != null) {
      int offset = reserveLengthField(buffer, 0x002FF57C);
      target.toBytes(buffer);
      patchLength(buffer, offset);
      ++numBlocks;
    }


    writeBlocks(buffer, numBlocks, pos, hdr);
    return hdr + 1;
  }


}
