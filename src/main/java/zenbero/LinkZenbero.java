package zenbero;

import cipher.SymmetricKey;

/**
 * Key links of a link entry in a folder: like a file, its key is wrapped under the folder's
 * files key.
 */
public class LinkZenbero extends FileZenbero {

    public LinkZenbero(SymmetricKey key, SymmetricKey parentFilesKey) {
        super(key, parentFilesKey);
    }

    public LinkZenbero() {
        super();
    }

    @Override
    public short getType() {
        return 55;
    }
}
