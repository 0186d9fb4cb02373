/*
 * Collects, while elements are visited, the changes a sharing operation implies for a user:
 * container folders, folders with meta content together with their names, and trash folders. File
 * elements are passed to the notification handler along with their public flag. applyChanges later
 * removes or adds these keys on the user element looked up in the transaction's elements. It does
 * nothing unless the walk recorded at least one change.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.domain.KeyKey;
import com.lanladex.common.domain.NodeName;
import com.lanladex.domain.meta.exception.ElementException;
import meta.element.MetaElement;
import app.element.Element;
import app.element.FileElement;
import app.element.FolderElement2;
import app.element.Trash;
import app.element.UserElement;
import app.messages2.NotificationHandler;
import app.transaction3.TransactionElements;

import java.util.ArrayList;

public class SharingChangeFinder extends SingleKeyTargetFinder {

    private ArrayList addedKeys;

    private ArrayList sharedKeys;

    /**
     * Kept parallel to sharedKeys: index i holds the name of the folder whose key is at index i of
     * sharedKeys.
     */
    private ArrayList sharedRights;

    private ArrayList ownedKeys;

    /**
     * Set by the first folder at which hasChanges turns true, so the subscriber key is added to
     * the walk only once.
     */
    private boolean initialized;
    
    protected NotificationHandler listener;


    public SharingChangeFinder(NotificationHandler listener, ElementKey rootKey, boolean rootFolderAssumed) {
        super(rootKey, rootFolderAssumed, ElementTypeGroups.SUBFOLDER_TYPES);
        this.listener = listener;
        initialized = false;
        addedKeys = new ArrayList();
        sharedRights = new ArrayList();
        sharedKeys = new ArrayList();
        ownedKeys = new ArrayList();
    }

    @Override
    public ArrayList collectTyped(Element v) {
        if (v instanceof FileElement) {
            try {
                // the calls below throw ElementException without declaring it
                if (false) {
                    throw (ElementException) null;
                }
                listener.handle((FileElement)v, v.isPublic());
            } catch (ElementException e) {
                // If reading the public flag throws, the file is reported as public.
                listener.handle((FileElement)v, true);                
            } 

            return super.collectTyped(v);
        } else {
            // Identity-type keys end the walk at this element before any folder checks run.
            if (v.getKey().isIdentityType()) {
                return null;
            }
    
            if (v instanceof FolderElement2) {
                
                ArrayList keys = super.collectTyped(v);
                
                FolderElement2 f = (FolderElement2) v;
                if (f.isContainer()) {
                    addedKeys.add(f.getKey());
                }
                if (f.getContentInfo().hasMeta()) {
                    sharedKeys.add(f.getKey());
                    sharedRights.add(f.getName());
                }
                if (v instanceof Trash) {
                    ownedKeys.add(v.getKey());
                }
                if (hasChanges() && !initialized) {
                    initialized = true;
                    // Extends this folder's dependency list with its subscriber key the first time
                    // any change is recorded.
                    keys.add(v.getSubscriber());                
                }
                return keys;
            } else {
                return null;
            }
        }
    }


    @Override
    public boolean shouldSkip(MetaElement v) {
        // User-type elements are skipped entirely.
        return v.getKey().isUserType();
    }


    public boolean hasChanges() {
        return sharedKeys.size() + addedKeys.size() + ownedKeys.size() > 0;
    }


    public void applyChanges(ElementKey userKey, TransactionElements elements, boolean remove) {
        if (hasChanges()) {
            assert initialized;
            
            UserElement user = (UserElement) elements.findElement(new KeyKey(userKey)); 
            ArrayList userKeys = user.copyUserKeys();
            
            if (remove) {
                // Repeats until removeAll reports that nothing more was removed.
                while (userKeys.removeAll(addedKeys)) {
                    // delete all
                }
                for (ElementKey key : (ArrayList<ElementKey>) sharedKeys) {
                    user.removeAccessKey(key);
                }            
                for (ElementKey key : (ArrayList<ElementKey>) ownedKeys) {
                    user.removeGrantedKey(key);
                }
            } else {
                // Adds each container key at most once and keeps the user's existing keys.
                for (ElementKey key : (ArrayList<ElementKey>) addedKeys) {
                    if (!userKeys.contains(key)) {
                        userKeys.add(key);
                    }
                }
               
                // Pairs each name with its key by index, which relies on both lists having grown
                // together in collectTyped.
                for (int i = 0; i < sharedKeys.size(); i++) {
                    user.addAccessEntry((NodeName) sharedRights.get(i), (ElementKey) sharedKeys.get(i));                
                }
            }
            
            // Writes the edited copy back to the user; changes to userKeys take effect only at
            // this point.
            user.setUserKeys(userKeys);     
        }
    }


}
