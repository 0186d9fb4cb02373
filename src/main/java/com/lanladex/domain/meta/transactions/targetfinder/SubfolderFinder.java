/*
 * Walks a folder tree from a root element. It records every key it meets, the link stores of
 * containers, folder entries grouped by parent key, and chunk targets from folders and files. The
 * root returns the initial keys to visit, and every other element returns its subfolder-type keys,
 * so the walk descends only through subfolders. propagateError tolerates missing or undecryptable
 * elements whose keys were recorded. getBodySize writes the collected state as tagged,
 * length-prefixed blocks, and getSizeHint reads it back by dispatching on each block's tag, so
 * block order does not matter.
 */
package com.lanladex.domain.meta.transactions.targetfinder;

import chunk.Chunk;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.ElementLink;
import com.lanladex.common.domain.ElementTypeGroups;
import com.lanladex.common.persistence.serialization.ObjectSerializer;
import com.lanladex.common.tools.BufferCodec;
import com.lanladex.domain.meta.exception.ElementException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import app.transaction.DependencyResolver;
import files.KeyCollector;
import app.logging.ErrorReporter;
import meta.element.MetaElement;
import app.element.ContainerElement;
import app.element.Element;
import app.element.FileElement;
import app.element.FolderElement;
import app.element.FolderEntry;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SubfolderFinder extends DependencyResolver {
    
    /**
     * Key of the element the walk starts from; each visited element is compared against it in
     * collectDependencies.
     */
    private ElementKey rootKey;
    /**
     * Initial keys that are handed back as the root's dependencies.
     */
    private ArrayList keys;
    /**
     * Every key seen during the walk. propagateError uses it to decide which failures to ignore,
     * and getFoundKeys returns whatever remains.
     */
    private ArrayList foundKeys;
    /**
     * Assigned only when read back in getSizeHint, and written only when it is non-null.
     */
    private KeyCollector extraData;
    private ArrayList targets;
    /**
     * Maps each container key to its array of links; the map is created only when the root is a
     * ContainerElement.
     */
    private HashMap bindings;
    /**
     * Maps each parent key to a list of FolderEntry. It stays null until getChildren or
     * deserialization creates it.
     */
    private HashMap children;    
    
    
    /**
     * initialKeys must not be null because it is iterated directly. initialLinks may be null, in
     * which case the root gets no binding.
     */
    public SubfolderFinder(Element rootFolder, ElementKey[] initialKeys, ElementLink[] initialLinks) {
        this.rootKey = rootFolder.getKey();
        if (rootFolder instanceof ContainerElement) {
            bindings = new HashMap();
            if (initialLinks != null) {
                bindings.put(rootFolder.getKey(), initialLinks);
            }
        }
        targets = new ArrayList();
        keys = new ArrayList();
        for (ElementKey key : initialKeys) {
            keys.add(key);
        }
        foundKeys = new ArrayList();
    }

    public HashMap getBindings() {
        return bindings;
    }
    
    
    /**
     * True only after getChildren has been called or children were read back. Because getChildren
     * creates the map, calling it makes this true.
     */
    public boolean hasChildren() {
        return (children != null);
    }
    
    
    public HashMap getChildren() {
        if (children == null) {
            children = new HashMap();
        }
        return children;
    }
    
    
    public ArrayList getTargets() {
        return targets;
    }
    
    
    @Override
    public ArrayList collectDependencies(MetaElement v, boolean updated) {
        if (v.getKey().equals(rootKey)) {
            // The root hands back the initial keys and records them as found; visiting the root
            // again adds them again.
            foundKeys.addAll(keys);
            return keys;
        }
        if (v instanceof app.element.Element) {
            app.element.Element e = (app.element.Element) v;
            // Only subfolder keys are returned, so only they are visited next; the other keys are
            // just recorded.
            ArrayList subfolders = getSubfolders(e);
            
            for (Object elementKey : e.getAllKeys()) {
                ElementKey key = (ElementKey) elementKey;
                foundKeys.add(key);
            }

            if (v instanceof ContainerElement) {
                ContainerElement cont = (ContainerElement) v;
                if (cont.getLinks() != null) {
                    // Stores the container's links under its own key, replacing any earlier array
                    // for that key.
                    bindings.put(cont.getKey(), cont.getLinks().getAllElements());
                }           
                if (v instanceof FolderElement) {
                    FolderElement fe = (FolderElement) v;
                    for (FolderEntry entry : fe.getChildren()) {
                        // Entries are grouped under the folder's parent key, not under the
                        // folder's own key. The list for a parent is created on first use.
                        ArrayList list = (ArrayList) getChildren().get(fe.getParentKey());

                        if (list == null) {
                            list = new ArrayList();
                            getChildren().put(fe.getParentKey(), list);
                        } 

                        list.add(entry);
                        
                        // This local list shadows the field, so the field has to be reached
                        // through this.targets.
                        ArrayList targets = entry.buildTargets(fe.getParentKey());
                        for (Object target : targets) {
                            TargetReference r = (TargetReference) target;
                            this.targets.add(r);
                        }
                    }
                }
            } else if (v instanceof FileElement) {
                FileElement fe = (FileElement) v;
                // Adds one target per chunk returned by collectAccesses(true), each paired with
                // the file's group key pair.
                for (Chunk chunk : (ArrayList<Chunk>) fe.collectAccesses(true)) {
                    targets.add(new TargetReference(chunk, fe.getGroupKeyPair()));
                }
            }
            return subfolders;
        }
        // Elements that are not app.element.Element contribute nothing and end the walk there.
        return null;
    }

    
    private ArrayList getSubfolders(app.element.Element e) {
        return e.getAccessList().getKeysOfTypes(ElementTypeGroups.SUBFOLDER_TYPES);
    }


    public KeyCollector getExtraData() {
        return extraData;
    }
    
    
    @Override
    public void propagateError(ElementException error) throws ElementException {
        // A missing or undecryptable element is ignored only if its key was recorded.
        // ArrayList.remove drops just one occurrence, so a key recorded twice still appears once
        // in getFoundKeys. Any other error is rethrown.
        if (error.doesNotExist() || error instanceof ElementUndecryptableException) {
            if (foundKeys.remove(error.getKey())) {
                ErrorReporter.getLogger().fine("SubfolderFinder: Ignoring " + error);
            } else {
                throw error;
            }    
        } else {
            throw error;
        }
    }
    

    public ElementKey[] getFoundKeys() {
        return (ElementKey[]) foundKeys.toArray(new ElementKey[foundKeys.size()]);
    }
    
    
    /**
     * Fixed type tag that this resolver reports.
     */
    @Override
    public short getType() {
        return 98;
    }
    

    /**
     * Reads this object's state. After the base part comes a block count byte, then for each block
     * a serialized marker, an int tag and the body. Each known tag replaces its field with a
     * freshly read value, and unknown tags go to addBlock. A field whose tag is absent keeps its
     * current value.
     */
    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int length = super.getSizeHint(buffer);
        final byte blocks = buffer.get();
        for (int i = 0; i < blocks; i++) {
            final int readObject = BufferCodec.readSerialized(buffer);
            final int guid = buffer.getInt();
            // Position at the start of the block body, passed to readBlock once the field is read.
            final int pos = buffer.position();

            switch (guid) {
                case -2081241517: { // targets
                    int listLen = BufferCodec.readCompactInt(buffer);
                    
                    targets = new ArrayList();
                    for (int j = 0; j < listLen; j++) {
                        TargetReference ref = TargetReference.readFrom(buffer);
                        targets.add(ref);
                    }
                    break;
                }
                case -214276271: { // keys
                    int listLen = BufferCodec.readCompactInt(buffer);
                    
                    keys = new ArrayList();
                    for (int j = 0; j < listLen; j++) {
                        ElementKey key = ElementKey.createFromData(buffer);
                        keys.add(key);
                    }
                    break;
                }
                case -358574491: { // foundKeys
                    int listLen = BufferCodec.readCompactInt(buffer);
                    
                    foundKeys = new ArrayList();
                    for (int j = 0; j < listLen; j++) {
                        ElementKey key = ElementKey.createFromData(buffer);
                        foundKeys.add(key);
                    }
                    break;
                }
                case -408302883: { // extraData
                    extraData = (KeyCollector) ObjectSerializer.INSTANCE.getSerializationManager().readFrom(buffer);
                    break;
                }
                case 1247898049: { // children
                    int listLen = BufferCodec.readCompactInt(buffer);
                    
                    children = new HashMap();
                    for (int j = 0; j < listLen; j++) {
                        // Each entry is a parent key, an entry count, and then that many
                        // FolderEntry records.
                        ElementKey key1 = ElementKey.createFromData(buffer);

                        int listLen2 = BufferCodec.readCompactInt(buffer);
                        ArrayList list1 = new ArrayList();
                        for (int k = 0; k < listLen2; k++) {
                            list1.add(FolderEntry.readEntry(buffer));
                        }
                        children.put(key1, list1);
                    }
                    break;
                }
                case -403930311: { // bindings
                    int listLen = BufferCodec.readCompactInt(buffer);
                    
                    bindings = new HashMap();
                    for (int j = 0; j < listLen; j++) {
                        // Each entry is a container key, a link count, and then that many links,
                        // stored as an array.
                        ElementKey key = ElementKey.createFromData(buffer);

                        int listLen2 = BufferCodec.readCompactInt(buffer);
                        ElementLink[] links1 = new ElementLink[listLen2];
                        for (int k = 0; k < listLen2; k++) {
                            links1[k] = ElementLink.read(buffer);
                        }
                        bindings.put(key, links1);                
                    }
                    break;
                }
                case 2051832688: { // rootKey
                    rootKey = ElementKey.createFromData(buffer);
                    break;
                }
                default: {
                    // Unrecognised tags are handed on together with their marker and the running
                    // length.
                    addBlock(buffer, readObject, guid, length);
                }
            }
            readBlock(buffer, pos, readObject, guid);
        }
        // The extra one matches the block count byte read above.
        return length + 1;
    }

    
    /**
     * Leaves every field null; getSizeHint then fills in whatever blocks the buffer holds.
     */
    public SubfolderFinder() { 
    }
    
    
    /**
     * Writes each non-null field as a block. reserveLengthField writes the tag and holds a length
     * slot, which patchLength fills once the body is written. The block count byte is reserved
     * first and filled by writeBlocks. For example, a finder built with a non-container root whose
     * children map was never created writes four blocks: targets, foundKeys, keys and rootKey.
     */
    @Override
    public int getBodySize(ByteBuffer buffer) {
        int length = super.getBodySize(buffer);
        byte blocks = 0;

        final int bp = reserveByte(buffer);
        
        // Each tag here must match the reader's case for the same field. Block order is free
        // because the reader switches on tags.
        if (targets != null) {
            blocks++;
            int lp = reserveLengthField(buffer, -2081241517);
            
            int listLen = targets.size();

            BufferCodec.putVarInt(listLen, buffer);
            Iterator iter = targets.iterator();
            while (iter.hasNext()) {
                TargetReference r = (TargetReference) iter.next();
                r.toBytes(buffer);
                listLen--;
            }
            // Confirms the iterator produced exactly size() items.
            assert listLen == 0;
            
            patchLength(buffer, lp);
        }        
        if (foundKeys != null) {
            blocks++;
            int lp = reserveLengthField(buffer, -358574491);
            
            int listLen = foundKeys.size();

            BufferCodec.putVarInt(listLen, buffer);
            Iterator iter = foundKeys.iterator();
            while (iter.hasNext()) {
                ElementKey key = (ElementKey) iter.next();
                key.toBytes(buffer);
                listLen--;
            }
            assert listLen == 0;
            
            patchLength(buffer, lp);
        }        
        if (keys != null) {
            blocks++;
            int lp = reserveLengthField(buffer, -214276271);
            
            int listLen = keys.size();

            BufferCodec.putVarInt(listLen, buffer);
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                ElementKey key = (ElementKey) iter.next();
                key.toBytes(buffer);
                listLen--;
            }
            assert listLen == 0;
            
            patchLength(buffer, lp);
        }        
        if (children != null) {
            blocks++;
            int lp = reserveLengthField(buffer, 1247898049);
            
            int listLen = children.size();

            BufferCodec.putVarInt(listLen, buffer);
            Iterator entries = children.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry e = (Map.Entry) entries.next();
                ElementKey key = (ElementKey) e.getKey();
                ArrayList values = (ArrayList) e.getValue();

                key.toBytes(buffer);

                // Each value list is written as its own count followed by its entries, matching
                // the reader's nested loop.
                int listLen2 = values.size();

                BufferCodec.putVarInt(listLen2, buffer);
                Iterator vals = values.iterator();
                while (vals.hasNext()) {
                    FolderEntry entry = (FolderEntry) vals.next();
                    entry.toBytes(buffer);
                    listLen2--;
                }
                assert listLen2 == 0;

                listLen--;
            }
            assert listLen == 0;
            
            patchLength(buffer, lp);
        }
        if (bindings != null) {
            blocks++;
            int lp = reserveLengthField(buffer, -403930311);
            
            int listLen = bindings.size();
            
            BufferCodec.putVarInt(listLen, buffer);
            Iterator entries = bindings.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry e = (Map.Entry) entries.next();
                ElementKey key = (ElementKey) e.getKey();
                ElementLink[] values = (ElementLink[]) e.getValue();

                key.toBytes(buffer);
                
                // The array's length is written before its links.
                BufferCodec.putVarInt(values.length, buffer);
                for (ElementLink value : values) {
                    value.toBytes(buffer);
                }
                
                listLen--;
            }
            assert listLen == 0;
            
            patchLength(buffer, lp);
        }        
        if (extraData != null) {
            blocks++;
            int lp = reserveLengthField(buffer, -408302883);
            extraData.toBytes(buffer);            
            patchLength(buffer, lp);
        }
        if (rootKey != null) {
            blocks++;
            int lp = reserveLengthField(buffer, 2051832688);
            rootKey.toBytes(buffer);            
            patchLength(buffer, lp);
        }
        writeBlocks(buffer, blocks, bp, length);
        return length + 1;
    }
    
    
}
