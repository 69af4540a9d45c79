/*
 * Receives a raw response body or an error message; onSuccess may throw JSONException while
 * parsing.
 */
package dradera.sdk.callback;

import org.json.JSONException;

public interface DraderaHttpCallback {
	void onSuccess(String result) throws JSONException;

	void onError(String msg);

}
