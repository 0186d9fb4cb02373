/*
 * Target finder for one key of a DeleteElementsTransaction that records side effects on its owner
 * while the walk runs: file sizes and chunk references from FileElements, keys returned by
 * collectTyped, and the removal of keys whose element does not exist. Any other element error is
 * rethrown.
 */
package app.transactions;

import app.element.Element;
import app.element.FileElement;
import chunk.Chunk;
import meta.element.MetaElement;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.transactions.targetfinder.SingleKeyTargetFinder;
import com.lanladex.domain.meta.transactions.targetfinder.TargetReference;

import java.util.ArrayList;

class ElementDeleteFinder extends SingleKeyTargetFinder {

    final DeleteElementsTransaction owner;

    ElementDeleteFinder(DeleteElementsTransaction owner, ElementKey key, boolean children, byte... types) {

        super(key, children, types);
        this.owner = owner;
    }

    @Override
    public ArrayList collectDependencies(MetaElement element, boolean populated) {

        if(element instanceof FileElement) {
            FileElement file = (FileElement) element;
            owner.pendingSize += file.getSize();
            // Each chunk from collectAccesses(true) becomes a TargetReference paired with the
            // file's group key pair; this happens before the parent finder collects its own
            // dependencies.
            for(Chunk chunk : (ArrayList<Chunk>) file.collectAccesses(true)) {
                owner.pending.add(new TargetReference(chunk, file.getGroupKeyPair()));
            }
        }
        return super.collectDependencies(element, populated);
    }

    @Override
    protected ArrayList collectTyped(Element element) {

        ArrayList typed = super.collectTyped(element);
        owner.remainingKeys.addAll(typed);
        return typed;
    }

    @Override
    public void propagateError(ElementException exception) throws ElementException {

        // A missing element only takes its key out of remainingKeys, so the walk continues without
        // it.
        if(exception.doesNotExist()) {
            owner.remainingKeys.remove(exception.getKey());
        } else {
            throw exception;
        }
    }
}
