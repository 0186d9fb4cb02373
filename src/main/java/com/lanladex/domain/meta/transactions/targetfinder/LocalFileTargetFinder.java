/*
 * Finds where one local file resource belongs among existing elements and asks the handler's
 * decision policy what to do with it. A match comes either from a container's link store holding a
 * record for the file name (onMatch) or from an element with the same name and no lock time
 * (shouldSkip). Either path stores the key involved and the resulting decision. When the decision
 * is REPLACE, the matched element's replaceable keys are kept, and callers can read them after the
 * walk, either whole or without folder types.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import com.lanladex.common.domain.EWriteAccessType;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.OwnedPayloadRecord;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.transactions.helper.DecisionPolicy;
import com.lanladex.domain.meta.transactions.helper.DefaultTransactionHandler;
import meta.element.MetaElement;
import app.element.ContainerElement;
import app.element.Element;
import app.element.FileElement;
import resource.Resource;
import app.element3.ElementStore;

import java.util.ArrayList;
import java.util.Iterator;

public class LocalFileTargetFinder extends MissingElementTargetFinder {

    /**
     * The resource name is converted once in the constructor and used for every comparison.
     */
    private FileName fileName;

    private Resource file;

    private DefaultTransactionHandler helper;

    private ElementKey decisionKey;

    /**
     * Each match overwrites decisionKey and decision, so after the walk they reflect only the last
     * match.
     */
    private EDecision decision;

    /**
     * Null unless a match in shouldSkip ended in REPLACE.
     */
    private ArrayList replacedKeys;

    
    public LocalFileTargetFinder(Resource leaf,
            DefaultTransactionHandler helper, ElementKey rootKey,
            boolean rootFolderAssumed, byte[] ownedGroups) {
        super(rootKey, rootFolderAssumed, ownedGroups);
        this.fileName = toFileName(helper, leaf.getName());
        this.file = leaf;
        this.helper = helper;
    }

    @Override
    protected void onMatch(MetaElement v) {
        // Assumes the matched element is a container. A record for the file name in its link store
        // supplies the owner key, and the element side is passed to the policy as time 0 and size
        // 0, with writing allowed.
        ContainerElement ce = (ContainerElement) v;
        ElementStore links = ce.getLinks();
        if (links != null) {
            OwnedPayloadRecord data = links.findByResource(fileName);
            if (data != null) {                
                DecisionPolicy delegate = helper.getDelegate();
                decisionKey = data.getOwner();
                decision = delegate.decideTransfer(fileName, decisionKey,
                        0, 0, ElementKey.createDummy((byte) 18),
                        file.lastModified(), file.getSize(), true);
            }
        }
    }

    @Override
    public boolean shouldSkip(MetaElement v) {
        Element e = (Element) v;

        if (e.getName().equals(fileName) && (!e.isLockTimeSet())) {
            decisionKey = v.getKey();

            DecisionPolicy delegate = helper.getDelegate();
            
            // Size stays 0 for elements that are not FileElement; the modified time always comes
            // from the element.
            long modifiedTime = 0;
            long size = 0;
            
            if (e instanceof FileElement) {
                FileElement fe = (FileElement) e;
                size = fe.getSize();
            }
            modifiedTime = e.getModifiedTime();

            decision = delegate.decideTransfer(fileName, v.getKey(),
                    modifiedTime, size, ElementKey
                            .createDummy((byte) 18), file.lastModified(),
                    file.getSize(), canWrite(v));
            
            if (decision == EDecision.REPLACE) {
                replacedKeys = e.getAccessList().getKeysOfTypes(ElementTypeGroups.REPLACEABLE_TYPES);
            }
            // A same-named, unlocked element is skipped once its decision is recorded; any other
            // element is not skipped.
            return true;
        }
        return false;
    }


    /**
     * Reports false when the write-access lookup throws, so the policy then sees the element as
     * not writable.
     */
    private boolean canWrite(MetaElement v) {
        try {
            // the calls below throw ElementException without declaring it
            if (false) {
                throw (ElementException) null;
            }
            return v.getWriteAccessScope().can(EWriteAccessType.WRITE);
        } catch (ElementException ex) {
            return false;
        }
    }

    /**
     * Tries the strict FileName constructor first and uses the handler's conversion only when that
     * constructor rejects the name.
     */
    private FileName toFileName(DefaultTransactionHandler handler, String ptr) {
        try {
            return new FileName(ptr);
        } catch (InvalidFileNameException e) {
            // fall back to the handler's conversion
        }
        return handler.toFileName(ptr);
    }

    
    public FileName getFileName() {
        return fileName;
    }
    

    public ElementKey getDecisionKey() {
        return decisionKey;
    }
    

    public EDecision getDecision() {
        return decision;
    }
    
    
    public ElementKey[] getReplacedKeys() {
        // Null when no REPLACE was decided; otherwise a new array holding the list's keys.
        return replacedKeys == null ? null : (ElementKey[]) replacedKeys.toArray(new ElementKey[replacedKeys.size()]);
    }
    
    
    /**
     * Returns the replaced keys that are not of the folder types.
     */
    public ElementKey[] getReplacedNonFolderKeys() {
        if (replacedKeys == null) {
            return null;
        } else {
            ArrayList list = new ArrayList();
            Iterator i = replacedKeys.iterator();
            while (i.hasNext()) {
                ElementKey key = (ElementKey) i.next();
                if (!key.isOfTypes(ElementTypeGroups.FOLDER_TYPES)) {
                    list.add(key);
                }
            }
            return (ElementKey[]) list.toArray(new ElementKey[list.size()]);
        }
    }

}
