package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

import com.lanladex.common.data.HashKey;
import fragments.FragmentList;

/**
 * Counterpart of FragmentListListener for lists removed at a given version.
 */
public interface FragmentListUpdateListener extends ErrorListener {

    /**
     * Called with the fragment lists removed for the given key and version.
     */
    void onFragmentsRemoved(HashKey fileInfoHashKey,
            int version,
            FragmentList[] fragmentSets);
}
