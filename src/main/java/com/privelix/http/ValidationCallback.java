package com.privelix.http;

/**
 * Receives the result of a RunRequestThread verification: the server's message or one of its
 * ERROR constants.
 */
public interface ValidationCallback {
	public void ValidationResultCallback(String obj);
}
