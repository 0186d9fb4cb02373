/*
 * Element action that writes a username and password as encrypted metadata onto any element it is
 * given.
 */
package app.session;

import app.element.GroupElement;

import action.ElementAction;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.exception.ElementUndecryptableException;
import meta.element.MetaElement;

public class CredentialsUpdater implements ElementAction {

    private ElementKey key;
    private String username;
    private String password;

    public CredentialsUpdater(final ElementKey key, final String username, final String password) {
        this.key = key;
        this.username = username;
        this.password = password;
    }

    /**
     * The element must be a GroupElement; anything else throws ClassCastException.
     */
    public void apply(final MetaElement element) throws ElementUndecryptableException {
        ((GroupElement) element).setEncryptedMeta(this.username, this.password);
    }

    /**
     * Accepts every key, ignoring the argument.
     */
    public boolean accepts(final ElementKey key) {
        return true;
    }

}
