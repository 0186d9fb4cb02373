/*
 * Called when a share operation finishes, with the element of the sharing key or the world key.
 */
package app.sharing;

import com.lanladex.common.domain.ElementKey;

public interface ShareListener {

    public void onComplete(ElementKey subscriber);

}
