/*
 * Contract for an element source that also governs access: opening an element's signed content,
 * reporting its write scope, supplying a signature, testing whether a key is held, invalidating
 * held state and checking access to a path. The exceptions on openContent and getSignature report
 * elements that cannot be decrypted, that have a null key, or that lack a clearance anchor.
 */
package app.element;

import app.protocol.SignedMessage;
import app.sync.ElementSource;
import com.lanladex.common.domain.EWriteAccessScope;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FilePath;
import com.lanladex.common.rmi.signature.AbstractSignedMessage;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import com.lanladex.domain.meta.exception.NoClearanceAnchorElementException;
import com.lanladex.domain.meta.exception.NullKeyElementException;
import meta.element.MetaElement;

public interface ElementAccessPolicy extends ElementSource {
    SignedMessage openContent(MetaElement element) throws ElementUndecryptableException, NoClearanceAnchorElementException, NullKeyElementException;

    EWriteAccessScope getWriteScope(MetaElement element);

    AbstractSignedMessage getSignature() throws ElementUndecryptableException, NullKeyElementException;

    boolean hasKey(ElementKey key);

    void invalidate();

    boolean checkAccess(FilePath path);
}
