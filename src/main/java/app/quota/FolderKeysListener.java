/*
 * Callback for folder element keys; QuotaSender.sendFolderKeys takes it as its listener.
 */
package app.quota;

import com.lanladex.common.domain.ElementKey;
import client.ErrorListener;

public abstract interface FolderKeysListener extends ErrorListener {

	public abstract void notifyFolderKeys(ElementKey[] keys);
}
