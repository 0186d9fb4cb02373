/*
 * Declares a labelled source of elements. getElements may fail for elements that never existed,
 * cannot be decrypted, or have null keys.
 */
package app.sync;

import com.lanladex.domain.meta.exception.ElementNeverExistedException;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NullKeyElementException;

import java.util.Collection;

public interface ElementSource {

    public String getLabel();

    public Collection getElements() throws ElementNeverExistedException, ElementUndecryptableException, NullKeyElementException;

}
