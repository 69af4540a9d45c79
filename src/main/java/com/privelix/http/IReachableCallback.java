package com.privelix.http;

/**
 * Result of HttpURLReachable.start(), called on the main thread.
 */
public interface IReachableCallback {
	public void onSuccessCallback(String[] args);

	public void onFailedCallback();
}
