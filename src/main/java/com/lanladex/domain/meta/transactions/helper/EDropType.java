/*
 * Lists the kinds of drop and maps each to a localized verb, looked up once when the enum class
 * initializes.
 */
package com.lanladex.domain.meta.transactions.helper;

import com.lanladex.application.resources.Messages;
import com.lanladex.common.exception.ApplicationRuntimeException;

/**
 * Type of change caused by dropping a file
 */
public enum EDropType {
    MOVE,
    COPY,
    LINK;
    
    private final static String link = Messages.getString("droptype.linking");//$NON-NLS-1$
    private final static String move = Messages.getString("droptype.moving");//$NON-NLS-1$
    private final static String copy = Messages.getString("droptype.copying");//$NON-NLS-1$
    
    public String getVerb() {
        switch (this) {
            case COPY:
                return copy;
            case MOVE:
                return move;
            case LINK:
                return link;
        }
        
        // This is reached only if a constant is added without a case above; Java needs a return or
        // throw after the switch.
        throw new ApplicationRuntimeException();
    }
}
