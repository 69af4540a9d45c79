/*
 * Hands the game an action name, such as LOGIN_SUCCESS, with a Bundle of details.
 */
package dradera.sdk.callback;

import android.os.Bundle;

public interface DraderaResultCallback {
	 void onCallBack(String action, Bundle b);
}
