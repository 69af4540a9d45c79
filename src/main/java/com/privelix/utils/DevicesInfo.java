/*
 * Reports device facts to a Unity host: free and total memory, locale codes, the first core's
 * maximum CPU frequency, the core count, running services and tasks, and a hash of the app's
 * signing certificate. Each method is a standalone static. The ones that use
 * UnityPlayer.currentActivity need it to be set before they are called. Total memory, CPU
 * frequency and core count come from /proc and /sys files. The CPU methods log any failure and
 * return a default value.
 */
package com.privelix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DevicesInfo
{
	/**
	 * Upper bound passed to getRunningServices; MAX_TASKS_COUNT does the same for getRunningTasks.
	 */
	static final int MAX_SERVER_COUNT = 999; 
	static final int MAX_TASKS_COUNT  = 999; 



	public static long getFreeMemory()
	{
		// UnityPlayer.currentActivity must be set. availMem is in bytes.
		ActivityManager am = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
	public static long getTotalMemory()
	{
		String str              = null;
        BufferedReader reader = null;
        try {
            // Only the first line is read. The 8-char buffer size only sets how much is buffered
            // per read.
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            str = reader.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // first line is "MemTotal:  <n> kB"
        return 1024L * Integer.valueOf(str.substring(str.indexOf(':')+1, str.indexOf('k')).trim());
	}
	public static String localeCurrencyCode()
	{
		// Returns the region code of the default locale, such as "US", and not a currency code.
		return Locale.getDefault().getCountry();
	}
	public static String localeLanguageCode()
	{
		return Locale.getDefault().getLanguage();
	}

	public static int getCPUFreq()
	{
		int result = 0;
		ProcessBuilder cmd;
		java.lang.Process process = null;
		try
		{
			// cpuinfo_max_freq is in kHz, so 2016000 becomes 2016 MHz after the division below.
			String[] args = { "/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq" };
			cmd = new ProcessBuilder(args);
			
			process = cmd.start();
			InputStream in = process.getInputStream();
			byte[] re = new byte[24];
			String result2 = "";
			// Reads in 24-byte chunks. Each chunk is converted as a whole, so the trim below must
			// remove the trailing newline and NUL bytes from unfilled buffer slots.
			while (-1 != in.read(re))
			{
				result2 = result2 + new String(re);
			}
			in.close();
			result = Integer.parseInt(result2.trim());
			result = result / 1000;
		} catch (Exception ex)
		{
			// Any failure, whether starting the process, reading it or parsing the number, leaves
			// result at 0.
			ex.printStackTrace();
		} finally
		{
			// destroy also closes the process's streams
			if (process != null)
				process.destroy();
		}
		return result;
	}
	public static int getCPUCount()
	{
		// Stays 1 if the directory cannot be listed; listFiles then returns null and the exception
		// is caught.
		int result = 1;
		try
		{
			File dir = new File("/sys/devices/system/cpu/");
			File[] files = dir.listFiles(new FileFilter()
			{
				public boolean accept(File pathname)
				{
					// Matches only single-digit names, cpu0 to cpu9, so the count is at most 10
					// and names like cpufreq or cpuidle are excluded.
					if (Pattern.matches("cpu[0-9]", pathname.getName()))
					{
						return true;
					}
					return false;
				}

			});
			result = files.length;
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}
	public static String getProcess()
	{
		StringBuilder info = new StringBuilder();
		ActivityManager manager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// Each service class name is followed by "|", so the result looks like "a.B|c.D|" with a
		// trailing separator. Task base activities are appended after the services.
		List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(MAX_SERVER_COUNT);
		for (int i = 0; i < runningServices.size(); i++)
		{
			info.append(runningServices.get(i).service.getClassName());
			info.append("|");
		}
		List<ActivityManager.RunningTaskInfo> runningTasks = manager.getRunningTasks(MAX_TASKS_COUNT);
		for (int i = 0; i < runningTasks.size(); i++)
		{
			info.append(runningTasks.get(i).baseActivity.getClassName());
			info.append("|");
		}
		return info.toString();
	}
	public static int getSigns()
	{
		PackageInfo packageInfo = null;
		try
		{
			PackageManager p = UnityPlayer.currentActivity.getPackageManager();
			packageInfo = p.getPackageInfo(UnityPlayer.currentActivity.getPackageName(),
					PackageManager.GET_SIGNATURES);
		} catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		if (packageInfo != null)
		{
			// Hashes only the first signature. The result is 0 when the package lookup fails.
			return packageInfo.signatures[0].hashCode();
		}
		return 0;
	}
}
