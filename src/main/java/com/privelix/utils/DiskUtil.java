/*
 * Reports storage sizes, reads and writes text files under external storage, and resolves writable
 * directories for a Unity host. The size methods multiply StatFs block size by block count, and
 * the external ones return -1 when storage is not mounted. The current Activity is fetched by
 * reflection on UnityPlayer.currentActivity. GetWriteablePath prefers the app's external files
 * directory, falls back to the internal one, and creates the chosen directory. Most I/O failures
 * are logged and give an empty result.
 */
package com.privelix.utils;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiskUtil
{
	public static boolean externalMemoryAvailable()
	{

		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	public static long getAvailableInternalMemorySize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// The int block size is widened to long before the multiply, so 4096 × 1,000,000 gives
		// 4,096,000,000 without int overflow.
		return blockSize * availableBlocks;
	}
	public static long getTotalInternalMemorySize()
	{
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return blockSize * totalBlocks;
	}
	public static long getAvailableExternalMemorySize()
	{
		if (externalMemoryAvailable())
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return blockSize * availableBlocks;
		}
		else
		{
			// -1 means external storage is not mounted, not that it is empty; the total-size
			// method uses the same value.
			return -1;
		}
	}
	public static long getTotalExternalMemorySize()
	{
		if (externalMemoryAvailable())
		{
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return blockSize * totalBlocks;
		}
		else
		{
			return -1;
		}
	}
	
	public static void writeExternalData(String js, String pathName)
	{
		Log.d("writeShareData pathName", pathName);
		Log.d("writeShareData js", js);
		// pathName is taken as relative to the external storage root, so "save/a.json" is written
		// to <root>/save/a.json. A name with no parent goes straight into the root.
		File file=new File(pathName);
		String parentPath = file.getParent();
		String saveFileName = file.getName();
		
		String  mediaStat =Environment.getExternalStorageState();
		// 判断SD卡是否存在，并且拥有可读写操作
		if (!mediaStat.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
			Log.d("writeShareData", "unMEDIA_MOUNTED");
			return;
		}
		File saveFileDir;
		try {
			// 得到SD卡目录
			String path = Environment.getExternalStorageDirectory()
					.getPath();
			// 给出完整路径
			String storageDirPath = parentPath == null ? path : path + "/" + parentPath;
			saveFileDir = new File(storageDirPath);
			// 如果此目录不存在就创建
			if (!saveFileDir.exists())
				saveFileDir.mkdirs();
			String saveFileFullPath = saveFileDir.getAbsolutePath() + "/"
					+ saveFileName;
			// Opening the stream truncates any existing file. Android's default charset for
			// getBytes is UTF-8, which matches the decode in readExternalData.
			FileOutputStream fos = new FileOutputStream(saveFileFullPath);
			try {
				// 写数据
				fos.write(js.getBytes());
			} finally {
				// 一定不要忘记关闭
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static String readExternalData(String filePath)
	{
		String 	data="";
		try {
			// 得到SD卡目录
			String path = Environment.getExternalStorageDirectory()
					.getPath();
			// filePath is relative to the external storage root, the same way as pathName in
			// writeExternalData.
			String fullPath = path + "/" +filePath;
			// 判断SD卡是否存在,不存在直接返回空字符串
			String mStat = Environment.getExternalStorageState();
			if (!mStat.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				Log.d("readData", "unMEDIA_MOUNTED");
				return "";
			}
			File readFile = new File(fullPath);
			// 判断SD卡中此文件是否存在
			if (!readFile.exists())
				return "";
			FileInputStream fis = new FileInputStream(readFile.getAbsolutePath());
			try {
				// Reads the whole file in one call, with the buffer sized by available(), which
				// for a local file is its remaining length.
				byte[] buf = new byte[fis.available()];
				fis.read(buf);
				data = new String(buf, "UTF-8");
			} finally {
				fis.close();
			}
			Log.d("readdata", data);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Stays "" when storage is unmounted, the file is missing, or an I/O error occurs.
		return data;
	}
	
	public static Activity getCurrentActivity() {
	    Activity activity = null;
	    try {
	      // 通过Unity固定的类名反射获取UnityPlayer的当前Activity
	      Class unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
	      // currentActivity is a static field, so the argument to get is ignored. activity stays
	      // null if the class or field is not found.
	      activity = (Activity) unityPlayer.getField("currentActivity").get(unityPlayer);
	    } catch (ClassNotFoundException e) {
	      e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	      e.printStackTrace();
	    } catch (IllegalAccessException e) {
	      e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	      e.printStackTrace();
	    }
	    return activity;
	}
	
	public static String GetInternalFilesDir()
	{
		Activity activity = getCurrentActivity();
		// Returns "" when no Activity is available, which lets GetWriteablePath's isEmpty check
		// fall through.
		if(activity==null)return "";
		String path=activity.getFilesDir().getPath();
        Log.d("writeablePath", path);
        return path;
	}
	
	//是否存在sd卡
	public static boolean IsExistSDCard()
	{
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return false;
		else
			return true;
	}
	
	//获取外部存储目录
	public static String ExternalFilesRootDir()
	{
		if(!IsExistSDCard())
			return "";
		else 
			return Environment.getExternalStorageDirectory().getPath();
	}
	
	//获取appid外部存储目录
	public static String GetExternalFilesDir()
	{
		if(!IsExistSDCard())
			return "";
		Activity activity = getCurrentActivity();
		// Returns null here, but "" when the card is missing. GetWriteablePath's TextUtils.isEmpty
		// treats both the same way.
		if(activity==null)return null;
		// getExternalFilesDir("") gives the app-specific root under external storage.
		String path = activity.getExternalFilesDir("").getPath();
		Log.d("writeablePath", path);
		return path;
	}
	
	//获取资源更新外部存储路径
	public static String GetWriteablePath()
	{
		String path= GetExternalFilesDir();
		if(TextUtils.isEmpty(path))
		{
			path=GetInternalFilesDir();
		}
		try
		{
			File file = new File(path);
			Log.d("initWriteablePath", file.getPath());
			if(!file.exists()) 
				file.mkdirs(); 
		}catch (Exception e) 
		{
			e.printStackTrace();
			// Any failure while creating the directory gives "" and not the chosen path.
			path="";
		}
		return path;
	}
	
	public static int GetInt()
	{
		return 156;
	}
}
