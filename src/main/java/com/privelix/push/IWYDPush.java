package com.privelix.push;

import android.content.Context;

import com.privelix.delegate.IPushDelegate;

/**
 * A push provider. ASynPush forwards the engine's calls to one through its PushHandler, and the
 * provider reports results to the IPushDelegate it is given.
 */
public interface IWYDPush {
	public void register(String what);

	public void unregister(String what);

	public void setTag(String what);

	public void deleteTag(String what);

	public void others(String what);

	public Context getContext();

	public String getVersion();

	public String getToken();

	public void initSDK(String json);

	public void setPushDelegate(IPushDelegate pushDelegate);
}
