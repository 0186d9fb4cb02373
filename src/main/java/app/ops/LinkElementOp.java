/*
 * Transaction that links a folder to a user through a password category. It takes its three own
 * elements in a fixed order. It stores the password's key in the folder's content info, records a
 * clearance for the folder's key with that same key in the category, and adds the folder by name
 * to the user's access entries. The size-reading pair reads a byte-counted field list and one
 * length-prefixed body, each adding one to the base figure.
 */
package app.ops;

import app.access.PasswordCategory;
import cipher.SymmetricKey;
import cipher.UserPassword;
import com.lanladex.common.tools.BufferCodec;
import app.element.FolderElement2;
import app.element.UserElement;
import app.transaction3.TransactionElements;
import meta.element.MetaElement;
import transaction3.AbstractTransaction;

import java.nio.ByteBuffer;

public class LinkElementOp extends AbstractTransaction {
    private UserPassword password;

    
    @Override
    protected void perform(TransactionElements elements) {
        // Positions are fixed: index 0 must be a UserElement, 1 a PasswordCategory and 2 a
        // FolderElement2, or the casts throw ClassCastException.
        MetaElement[] args = elements.getOwnElements();
        UserElement user = (UserElement) args[0];
        PasswordCategory passwd = (PasswordCategory) args[1];
        FolderElement2 folder = (FolderElement2) args[2];
        
        // password must be set before perform runs. The one key object taken here goes both into
        // the folder's content info and into the category's clearance.
        SymmetricKey linkKey = password.getKey();
        folder.getContentInfo().setPasswordKey(linkKey, password);
        passwd.putClearance(folder.getKey(), linkKey);
        user.addAccessEntry(folder.getName(), folder.getKey());
    }

    public short getType() {
        return (short) 0xC0;
    }
    
    @Override
    public int getSizeHint(ByteBuffer buffer) {
        int expect = super.getSizeHint(buffer);
        // A byte count above 127 reads as negative, so no field is read.
        byte c = buffer.get();
        for (int i = 0; i < c; i++) {
            int size = BufferCodec.readSerialized(buffer);
            int n = buffer.getInt();
            int offset = buffer.position();
            readField(buffer, size, n, expect);
            finishField(buffer, offset, size, n);
        }
        return expect + 1;
    }    
    
    @Override
    public int getBodySize(ByteBuffer buffer) {
        int sizeHint = super.getBodySize(buffer);
        int totalLen = readBodyLength(buffer);
        readField(buffer, (byte)0, totalLen, sizeHint);
        return sizeHint + 1;
    }
}
