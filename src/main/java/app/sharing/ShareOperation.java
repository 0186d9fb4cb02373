/*
 * The callback base that clearance steps report to: addKeyShare records a key share and
 * taskFinished marks a step done. PendingShare implements it.
 */
package app.sharing;

import app.clearance.ClearanceStep;

import cipher.SymmetricKey;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.KeyKey;

public abstract class ShareOperation {
    public abstract void addKeyShare(ElementKey subscriber, KeyKey target, ElementKey element, ElementKey folder, SymmetricKey state);

    public abstract void taskFinished(ClearanceStep task, ElementKey folder);
}
