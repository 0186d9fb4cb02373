package com.lanladex.domain.meta.transactions.helper;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;

/**
 * Default decision policy. Will attempt to skip when possible and fail otherwise. 
 *
 */
public class DefaultDecisionPolicy implements DecisionPolicy {
    /**
     * Only elements of type 18 may be skipped, and only when the destination has the same type,
     * update time and size. The file name and localBefore are ignored.
     */
    @Override
    public EDecision decideTransfer(FileName fileName, ElementKey srcKey, long srcLastUpdate, long srcSize, ElementKey dstKey,
            long dstLastUpdate, long dstSize, boolean localBefore) {
        // skip when source and target match in type, update time and size
        if (srcKey.getElementType() == 18 && srcKey.getElementType() == dstKey.getElementType()
                && srcLastUpdate == dstLastUpdate && srcSize == dstSize)
            return EDecision.SKIP;
        return EDecision.FAIL;
    }

    /**
     * Root targets and single elements are never skipped by this policy.
     */
    @Override
    public EDecision decideRootTarget(FileName cachePath) {
        return EDecision.FAIL;
    }

    @Override
    public EDecision decideElement(KeyedRef kref, FileName fileName) {
        return EDecision.FAIL;
    }

}
