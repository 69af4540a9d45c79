/*
 * Tests that ProcessesUtil.getProcess lists the running processes of other installed non-system
 * apps, each followed by "|", and returns null when none run. ShadowProcessManager replaces the
 * library's process lookup with a static list the test fills. instrumentedPackages lets
 * Robolectric shadow that non-SDK library class.
 */
package com.privelix.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import testsupport.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ProcessesUtilTest.ShadowProcessManager.class, instrumentedPackages = "com.jaredrummler.android.processes")
public class ProcessesUtilTest extends AppTest {
	/** The running app processes, which the library reads from a phone's /proc. */
	@Implements(value = ProcessManager.class, isInAndroidSdk = false)
	public static class ShadowProcessManager {
		/**
		 * Shared by all tests, so the test clears it again at its end.
		 */
		static final List<AndroidAppProcess> running = new ArrayList<>();

		@Implementation
		protected static List<AndroidAppProcess> getRunningAppProcesses() {
			return running;
		}
	}

	/**
	 * Writes the values in the order the library's CREATOR reads them back: name, pid 4000, a null
	 * parcelable and a byte. setDataPosition(0) rewinds so reading starts at the name.
	 */
	static AndroidAppProcess process(String name) {
		Parcel p = Parcel.obtain();
		p.writeString(name);
		p.writeInt(4000);
		p.writeParcelable(null, 0);
		p.writeByte((byte) 1);
		p.setDataPosition(0);
		return AndroidAppProcess.CREATOR.createFromParcel(p);
	}

	static void install(PackageManager pm, String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		shadowOf(pm).installPackage(info);
	}

	@Test
	public void listsOtherUserApps() {
		PackageManager pm = Robolectric.setupActivity(FxUnityPlayerActivity.class).getPackageManager();
		install(pm, "com.other.game", 0);
		install(pm, "com.android.phone", ApplicationInfo.FLAG_SYSTEM);
		// The test app itself, another user app, a system app and an uninstalled name; only the
		// other user app is listed.
		for (String name : new String[]{"dradera.sdk", "com.other.game", "com.android.phone", "com.not.installed"})
			ShadowProcessManager.running.add(process(name));
		assertEquals("com.other.game|", ProcessesUtil.getProcess());

		ShadowProcessManager.running.clear();
		// An empty list gives null, not an empty string.
		assertNull(ProcessesUtil.getProcess());
	}
}
