/*
 * Default decision policy for transfers. It renames on root and element conflicts, replaces a
 * transfer target only when the target is confirmed, and skips identical type-18 elements.
 * Priority is always 0, the policy is never cancelled, and folder visits do nothing. A delegate
 * may be supplied; getDelegate falls back to this handler when none is set.
 */
package com.lanladex.domain.meta.transactions.helper;

import com.lanladex.common.domain.ElementKey;
import com.lanladex.common.domain.FileName;
import com.lanladex.common.domain.KeyedRef;
import com.lanladex.common.exception.ApplicationRuntimeException;
import com.lanladex.common.exception.InvalidFileNameException;
import com.lanladex.domain.meta.transactions.targetfinder.EDecision;
import app.element.FileElement;
import resource.Resource;

public class DefaultTransactionHandler implements DecisionPolicy {
	protected DecisionPolicy delegate;
	
	public DefaultTransactionHandler() {
		this(null);
	}
	
	public DefaultTransactionHandler(DecisionPolicy delegate) {
		this.delegate=delegate;
	}
	
	public int getPriority(Resource target) {
		return 0;
	}

	public boolean isCancelled() {
		return false;
	}

	public DecisionPolicy getDelegate() {
		return delegate==null?this:delegate;
	}

	public FileName toFileName(String rawName) {
		// Sanitizes the raw name before building the FileName. A name that is still invalid is
		// rethrown unchecked as ApplicationRuntimeException.
		try {
			return new FileName(FileName.sanitize(rawName));
		} catch (InvalidFileNameException e) {
			throw new ApplicationRuntimeException(e);
		}
	}

	public EDecision decideTransfer(FileName targetName, ElementKey sourceKey,
			long sourceSize, long sourceModificationDate,
			ElementKey targetKey, long targetSize, long targetModificationDate,
			boolean targetConfirmed) {
		if (sourceKey.getElementType() == 18
				&& sourceKey.getElementType() == targetKey.getElementType()
				&& sourceSize == targetSize
				&& sourceModificationDate == targetModificationDate)
			return EDecision.SKIP; //identical elements of type 18 (same size and modification date) are skipped
		
		// Otherwise the confirmation flag decides. For example, type-18 elements that differ in
		// size give REPLACE when targetConfirmed is true and SKIP when it is false.
		if (targetConfirmed)
			return EDecision.REPLACE;
		else
			return EDecision.SKIP;
	}

	public EDecision decideRootTarget(FileName targetName) {
		return EDecision.RENAME;
	}

	public EDecision decideElement(KeyedRef target, FileName targetName) {
		return EDecision.RENAME;
	}

	public void onFolderVisited(FileElement folder) {
		
	}

}
