package wyd.adapter;

import android.content.Intent;

/**
 * Delegate for the game activity's other events: new intents, and named events with their arguments.
 */
public interface IOthersDelegate {

	void onNewIntent(Intent intent);

	void onOthers(String methodName, Object[] args);
}
