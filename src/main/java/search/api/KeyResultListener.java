/*
 * Callback receiving a FixedBlockSet key result, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import blocks.FixedBlockSet;

public abstract interface KeyResultListener extends ErrorListener {
    public void onKeyResult(FixedBlockSet blockSet);
}
