/*
 * Tests the device utility classes against Robolectric shadows. The phone and Wi-Fi values feed
 * the UDID and IMEI, and the connectivity, activity manager and package manager shadows feed
 * network state, memory, process and signature info. StatFs and external storage shadows drive
 * disk sizes and file round trips, and the native cipher is checked for round trips and log leaks.
 * startGame fills the shadows before the activity's lifecycle runs, so anything read during
 * creation already sees them.
 */
package com.privelix.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

import testsupport.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DeviceUtilsTest extends AppTest {
	/**
	 * The expected UDID joins these three with "-".
	 */
	static final String IMEI = "356938035643809", IMSI = "310260000000000", MAC = "aa:bb:cc:dd:ee:ff";
	FxUnityPlayerActivity activity;

	/** Starts the game with a phone and Wi-Fi for it to read. */
	@Before
	public void startGame() {
		// buildActivity only constructs the activity; setup() at the end of the method runs its
		// lifecycle after the shadows are filled.
		ActivityController<FxUnityPlayerActivity> controller = Robolectric.buildActivity(FxUnityPlayerActivity.class);
		activity = controller.get();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(IMEI);
		shadowOf(tm).setSubscriberId(IMSI);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress(MAC);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		controller.setup();
	}

	@Test
	public void udidFromPhoneAndWifi() {
		// For example "356938035643809-310260000000000-aa:bb:cc:dd:ee:ff".
		String udid = IMEI + "-" + IMSI + "-" + MAC;
		assertEquals(udid, FxUnityPlayerActivity.getUdid());
		// Clearing the static udid makes getUdid build the value again from the shadows, not
		// return one left from the activity's start.
		ReflectionHelpers.setStaticField(UdidUtil.class, "udid", "");
		assertEquals(udid, UdidUtil.getUdid());
		assertEquals(IMEI, UdidUtil.getIMEI());
		// The bundle ID and version name are the test app's own package and version.
		assertEquals("dradera.sdk", UdidUtil.getBundleID());
		assertEquals("1.0", UdidUtil.getVersionName());
		assertEquals(MAC, NetworkUtil.getMacAddress());

		// Without the phone-state permission both phone parts come out empty, so the UDID is "--"
		// followed by the MAC.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		ReflectionHelpers.setStaticField(UdidUtil.class, "udid", "");
		assertEquals("--" + MAC, UdidUtil.getUdid());
	}

	@Test
	public void networkState() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each pair is a connection type and its expected state: Wi-Fi 2, mobile 1, Ethernet 2. No
		// active network gives 0.
		int[][] typeToState = {{ConnectivityManager.TYPE_WIFI, 2}, {ConnectivityManager.TYPE_MOBILE, 1}, {ConnectivityManager.TYPE_ETHERNET, 2}};
		for (int[] t : typeToState) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, t[0], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(t[1], NetworkUtil.getNetworkState());
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, NetworkUtil.getNetworkState());
	}

	@Test
	public void devicesInfo() {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		shadowOf(am).setMemoryInfo(memory);
		assertEquals(123456789L, DevicesInfo.getFreeMemory());

		ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
		service.service = new ComponentName("com.other", "com.other.PushService");
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName("com.other", "com.other.Main");
		shadowOf(am).setServices(Collections.singletonList(service));
		shadowOf(am).setTasks(Collections.singletonList(task));
		// Each running service's class name and then each task's base activity, each followed by
		// "|".
		assertEquals("com.other.PushService|com.other.Main|", DevicesInfo.getProcess());

		// A signature is set on the test package's info; getSigns must return that signature's
		// hashCode.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("dradera.sdk").signatures = new Signature[]{new Signature("0a0b")};
		assertEquals(new Signature("0a0b").hashCode(), DevicesInfo.getSigns());
	}

	@Test
	public void diskSizesFilesAndDirs() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Arguments are block count, free blocks and available blocks. Sizes are the block size
		// times a count, and the available size uses the available count (10 and 40), not the free
		// one.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 300, 50, 40);
		assertEquals(ShadowStatFs.BLOCK_SIZE * 100L, DiskUtil.getTotalInternalMemorySize());
		assertEquals(ShadowStatFs.BLOCK_SIZE * 10L, DiskUtil.getAvailableInternalMemorySize());
		assertEquals(ShadowStatFs.BLOCK_SIZE * 300L, DiskUtil.getTotalExternalMemorySize());
		assertEquals(ShadowStatFs.BLOCK_SIZE * 40L, DiskUtil.getAvailableExternalMemorySize());

		// The nested path works, so the write creates the "game" folder when it is missing.
		DiskUtil.writeExternalData("{\"level\":3}", "game/save.json");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "game/save.json").isFile());
		assertEquals("{\"level\":3}", DiskUtil.readExternalData("game/save.json"));
		DiskUtil.writeExternalData("top", "top.txt");
		assertEquals("top", DiskUtil.readExternalData("top.txt"));

		assertEquals(Environment.getExternalStorageDirectory().getPath(), DiskUtil.ExternalFilesRootDir());
		assertEquals(activity.getExternalFilesDir("").getPath(), DiskUtil.GetWriteablePath());
		assertEquals(activity.getFilesDir().getPath(), DiskUtil.GetInternalFilesDir());

		// Once storage reads as removed, the total external size is -1, reads return an empty
		// string, and the writable path falls back to the internal files folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(-1, DiskUtil.getTotalExternalMemorySize());
		assertEquals("", DiskUtil.readExternalData("game/save.json"));
		assertEquals(activity.getFilesDir().getPath(), DiskUtil.GetWriteablePath());
	}

	@Test
	public void nativeCipherRoundTrip() {
		// The non-ASCII name makes the byte count differ from the character count.
		String plain = "{\"uin\":\"10086\",\"name\":\"玩家\"}";
		String enc = DdfcGameUtil.wydEncrypt(plain, "k3y-table");
		// Two hex characters per byte, for the plain bytes plus two more. With UTF-8 as the
		// default charset, 31 bytes give 66 characters.
		assertEquals((plain.getBytes().length + 2) * 2, enc.length());
		// The output does not start with the plain bytes in hex, so the bytes are changed and not
		// only hex-encoded.
		assertFalse(enc.startsWith(DdfcGameUtil.bytesToHexString(plain.getBytes())));
		assertEquals(plain, DdfcGameUtil.wydDecrypt(enc, "k3y-table"));
		// A key that differs in one character does not recover the plaintext.
		assertNotEquals(plain, DdfcGameUtil.wydDecrypt(enc, "k3y-tablf"));
		assertNull(DdfcGameUtil.wydEncrypt(null, "k3y-table"));
		assertNull(DdfcGameUtil.wydDecrypt(null, "k3y-table"));
		// No log line may contain the plaintext.
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(plain)));
	}
}
