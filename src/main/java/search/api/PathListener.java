/*
 * Callback receiving a FixedBlockSet path result, plus inherited error handling.
 */
package search.api;

import client.ErrorListener;
import blocks.FixedBlockSet;

public interface PathListener extends ErrorListener {
    
    public void onPath(FixedBlockSet blockSet);
}
