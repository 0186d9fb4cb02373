package com.lanladex.domain.content.remote.contentserver;

import client.ErrorListener;

import com.lanladex.common.data.HashKey;
import fragments.FragmentList;

/**
 * The version ties the added lists to one state of the file info key.
 */
public interface FragmentListListener extends ErrorListener {

    /**
     * Called with the fragment lists added for the given key and version.
     */
    void onFragmentsAdded(HashKey fileInfoHashKey,
            int version,
            FragmentList[] fragmentSets);
}
