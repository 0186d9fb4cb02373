package receivers;

import app.upload.KeyOffsetList;
import fragments.FragmentList;

/**
 * Builds the reply to a signed job request (type 20).
 */
public interface QuotaAdjustmentsReceiver {
	void initHandler(KeyOffsetList offsets, FragmentList fragmentList);
}
