package app.transactions;

import app.element.Element;
import com.lanladex.common.domain.ElementKey;
import com.lanladex.domain.meta.transactions.targetfinder.SingleKeyTargetFinder;
import meta.element.MetaElement;

class FlagFilter extends SingleKeyTargetFinder
{
	final SetPermissionsTransaction owner;

	FlagFilter(SetPermissionsTransaction owner, ElementKey targetKey, boolean allowCreate, byte... allowedTypes)
	{
		super(targetKey, allowCreate, allowedTypes);
		this.owner = owner;
	}

	@Override
	public boolean shouldSkip(MetaElement target)
	{
		// Only the bits in mask 24 (values 8 and 16) are compared. A target whose masked flags
		// differ from the owner's flags is skipped.
		if((((Element)target).getFlags() & 24) != this.owner.flags)
			return true;

		return false;
	}
}
