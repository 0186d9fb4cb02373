package handlers;

import fragments.FragmentList;
import com.lanladex.common.data.FragmentationParameters;

/**
 * Receives the fragment range of a list server reply (type 41).
 */
public interface FragmentStoreHandler {
	void storeFragment(FragmentList fragmentArray, long rest, FragmentationParameters fragmentationParameters);
}
