/*
 * Lists the package names of running apps, leaving out this app and system-flagged apps, as a
 * "|"-terminated string for a Unity host. Processes are enumerated with the ProcessManager
 * library, and each process name is resolved to ApplicationInfo through AppUtils.
 */
package com.privelix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.List;

public class ProcessesUtil
{
	public static String getProcess()
	{
		StringBuilder info = new StringBuilder();
		Context context = UnityPlayer.currentActivity;
		AppUtils helper = new AppUtils(context);
		List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
		// Returns null, not "", when no processes are reported.
		if (processes.isEmpty())
			return null;
		Iterator<AndroidAppProcess> it = processes.iterator();
		AndroidAppProcess process = null;
		// collect non-system packages other than our own
		while (it.hasNext())
		{
			process = it.next();
			// Processes whose name does not resolve to ApplicationInfo are skipped.
			ApplicationInfo applicationInfo = helper.getApplicationInfo(process.name);
			if (applicationInfo == null)
			{
				continue;
			}
			if (context.getPackageName().equals(applicationInfo.packageName))
			{
				continue;
			}
			// FLAG_SYSTEM marks apps installed in the system image. There is no de-duplication, so
			// a package with several processes is appended once per process.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)
			{
				continue;
			}
			info.append(applicationInfo.packageName);
			info.append("|");
		}
		return info.toString();
	}
}
