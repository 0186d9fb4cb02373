/*
 * Callback interface whose onStampArray receives an ElementStampTupel array, alongside
 * ErrorListener's methods.
 */
package app.rpc.command;

import client.ErrorListener;
import com.lanladex.domain.meta.storage.database.stamp.ElementStampTupel;

public interface StampArrayCallback extends ErrorListener {

	public void onStampArray(ElementStampTupel[] tupeles);
}
