package keylinks;

import cipher.SymmetricKey;

/**
 * Key links of a link entry in a folder: like a file, its key is wrapped under the folder's
 * files key.
 */
public class LinkKeyLinks extends FileKeyLinks {

    public LinkKeyLinks(SymmetricKey key, SymmetricKey parentFilesKey) {
        super(key, parentFilesKey);
    }

    public LinkKeyLinks() {
        super();
    }

    @Override
    public short getType() {
        return 55;
    }
}
