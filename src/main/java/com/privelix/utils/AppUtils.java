package com.privelix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils
{
	private final PackageManager pm;

	public AppUtils(Context context)
	{
		pm = context.getPackageManager();
	}

	/**
	 * The installed application of that package, or null when no such package is installed.
	 */
	public ApplicationInfo getApplicationInfo(String packageName)
	{
		try
		{
			return pm.getApplicationInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
}
