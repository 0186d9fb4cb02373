package keylinks;

import cipher.SymmetricKey;

/**
 * Key links of the root folder of a tree: a folder node whose power link is wrapped under the
 * key of the tree's owner rather than under a parent folder's power key.
 */
public class RootKeyLinks extends FolderKeyLinks {

    public RootKeyLinks(SymmetricKey ownerKey, SymmetricKey key) {
        super(ownerKey, key, false);
    }

    public RootKeyLinks() {
        super();
    }

    @Override
    public short getType() {
        return 51;
    }
}
