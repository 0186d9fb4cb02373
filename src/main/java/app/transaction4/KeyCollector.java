/*
 * Dependency resolver that gathers keys in two ways. For a selected element matching rootKey, it
 * returns a bounded list of that element's child keys as dependencies. For each unselected
 * element, which it treats as a Comment, it records the author's key in a set and adds no
 * dependency. getCollectedKeys exposes that set, and the set also crosses the buffer as one block
 * holding a count followed by the keys. propagateError ignores errors.
 */
package app.transaction4;

import app.element.Element;
import app.element2.Comment;
import app.transaction.DependencyResolver;
import meta.element.MetaElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class KeyCollector
    extends DependencyResolver {
  private ElementKey rootKey;

  public Collection collectDependencies(final MetaElement element,
                                        boolean selected) {
    if (selected && element.getKey().equals(rootKey)) {
      ElementKey[] children = ((Element) element).getChildKeys();
      if (children == null) {
        return null;
      }
      ArrayList keys = new ArrayList();
      // index is checked before it is decremented, so the loop stops after 101 keys. With 150
      // children, key 101 is added while index is 0, the check 0 <= 0 breaks, and 49 keys are left
      // out.
      int index = 100;
      for (int i = 0, loopCount = children.length; i < loopCount; i++) {
        ElementKey elementKey = children[i];
        keys.add(elementKey);
        if (index-- <= 0) {
          break;
        }
      }
      return keys;
    }
    else if (!selected) {
      // Every unselected element must be a Comment. The set is created lazily, so it stays null
      // until an unselected element is visited or a key block is read. Repeated authors collapse
      // only as far as KeyKey equality allows.
      Comment comment = (Comment) element;
      if (collectedKeys == null) {
        collectedKeys = new HashSet();
      }
      collectedKeys.add(new KeyKey(comment.getAuthorKey()));
      return null;
    }
    return null;
  }

  public void propagateError(ElementException ex) {}

  public HashSet getCollectedKeys() {
    return collectedKeys;
  }

  private HashSet collectedKeys;

  public KeyCollector() {
  }

  public short getType() {
    return 1421;
  }

  public int getSizeHint(ByteBuffer buffer) {
    int hdr = super.getSizeHint(buffer);
    byte numBlocks = buffer.get();
    for (int i = 0; i < numBlocks; ++i) {
      int w_Length = BufferCodec.readSerialized(buffer);
      int w_Id = buffer.getInt();
      int prevPos = buffer.position();
      switch (w_Id) {
      // Reading this block replaces any existing set with a fresh one holding the count-prefixed
      // keys.
      case 0xD9771048: {
        int length = BufferCodec.readCompactInt(buffer);
        collectedKeys = new HashSet();
        for (int lengthElcount = 0; lengthElcount < length; ++lengthElcount) {
          KeyKey elKeyKey = KeyKey.createFromData(buffer);
          collectedKeys.add(elKeyKey);
        }
        break;
      }
      default:
        addBlock(buffer, w_Length, w_Id, hdr);}
      // switch
      readBlock(buffer, prevPos, w_Length, w_Id);}
    // for each block
    return hdr + 1;
  }

  public int getBodySize(ByteBuffer buffer) {
    int hdr = super.getBodySize(buffer);
    int pos = reserveByte(buffer);
    byte numBlocks = 0;
    if (collectedKeys
        != null) {
      int offset = reserveLengthField(buffer, 0xD9771048);
      int elCount = collectedKeys
          .size();
      BufferCodec.putVarInt(elCount, buffer);
      for (Iterator iter =
           collectedKeys
           .iterator(); iter.hasNext(); ) {
        KeyKey element = (KeyKey) iter.next();
        element.toBytes(buffer);
        elCount--;
      }
      // elCount counts down once per key written, so this assert checks that the iterator yielded
      // exactly the count written in front. It runs only when assertions are enabled.
      assert (elCount == 0);
      patchLength(buffer, offset);
      ++numBlocks;
    }
    writeBlocks(buffer, numBlocks, pos, hdr);
    return hdr + 1;
  }

}
