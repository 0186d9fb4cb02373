/*
 * Base for metadata readers: holds the source and a raw string-keyed map; extract returns null
 * unless overridden.
 */
package media.metadata;

import media.extras.Extras;

import java.util.HashMap;

public abstract class MetadataReader {
    
    protected MetadataSource source;
    protected HashMap metadata = new HashMap();

    public MetadataReader() {
    }
    
    public Extras extract() {
        return null;
    }
    
}
