/*
 * Strategy returning an EDecision for three situations: an element given by reference and name, a
 * transfer between source and destination keys with their update times and sizes, and the root
 * target for a cache path.
 */
package com.lanladex.domain.meta.transactions.helper;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;

/**
 * This abstraction is used to decide on how to handle certain conditions
 *
 */
public interface DecisionPolicy {
    public EDecision decideElement(KeyedRef kref, FileName fileName);

    public EDecision decideTransfer(FileName fileName, ElementKey srcKey, long srcLastUpdate, long srcSize, 
            ElementKey dstKey, long dstLastUpdate, long dstSize, boolean localBefore);
    
    public EDecision decideRootTarget(FileName cachePath);
}
