package handlers;

import fragments.FragmentList;
import com.lanladex.common.data.FragmentationParameters;

/**
 * Builds the reply to a fragment range request (type 40).
 */
public interface HashKeyFragmentRangeHandler {
	void setFragmentRange(FragmentList fragment, long rest, FragmentationParameters fragmentationParameters);
}
