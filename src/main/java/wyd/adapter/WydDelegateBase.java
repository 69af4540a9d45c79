package wyd.adapter;

import android.content.Intent;

/**
 * Activity lifecycle delegate; WydDelegateManager forwards each step of the game activity to it.
 */
public interface WydDelegateBase {

	void onCreate();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onRestart();

	void onDestroy();

	void onFinish();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
