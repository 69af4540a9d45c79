/*
 * Tests local notifications from request to alarm. WydLocalNotification turns JSON requests into
 * commands for NotifyService, which sets AlarmManager alarms keyed by request code and saves them
 * to notifyList.bin. startService creates the tools, builds the service from the intent they
 * started, and reports it as running. Each test idles the main looper so broadcasts arrive, then
 * compares the alarms and the saved codes. Further tests cover a fired alarm, restoring alarms
 * after a reboot, and notifications set up by the game activity and the config parser.
 */
package com.valtano.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.fendedor.unity.localnotification.LocalNotificationActivity;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;
import com.zenbevio.wydsdk.SplashActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

import testsupport.AppTest;

public class LocalNotificationTest extends AppTest {
    private Application app;
    private ServiceController<NotifyService> service;
    private WydLocalNotification tools;

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // The notification's content intent later opens this activity's class.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
        tools = new WydLocalNotification(0L);
        // Robolectric only records startService: start the service with the intent the tools sent.
        service = Robolectric.buildService(NotifyService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The activity manager shadow now lists the service and its process as running.
        setServiceRunning(true);
    }

    @After
    public void clearActivity() {
        // The static would otherwise carry this activity into the next test.
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void createSchedulesDayWeekAndDelayAlarms() throws Exception {
        // A daily alarm at the next 20:00, repeating every day.
        tools.createNotification("{\"Code\":1,\"Time\":\"20:00:00\",\"PushType\":\"day\"}");
        // Weekday 1 must give the next Sunday at 12:00, repeating weekly.
        tools.createNotification("{\"Code\":2,\"Time\":\"12:00:00\",\"Weekday\":1,\"PushType\":\"week\"}");
        // Fires 90 s from now, then every hour.
        tools.createNotification("{\"Code\":3,\"Time\":\"90\",\"CycleContent\":\"everyHour\",\"PushType\":\"delay\"}");
        // Codes 4 and 5 are missing from the expected alarms, so neither an everyFortnight cycle
        // nor PushType "month" is scheduled.
        tools.createNotification("{\"Code\":4,\"Time\":\"90\",\"CycleContent\":\"everyFortnight\",\"PushType\":\"delay\"}");
        tools.createNotification("{\"Code\":5,\"Time\":\"90\",\"PushType\":\"month\"}");
        tools.createNotification("{\"Code\":6,\"Time\":\"90.5\",\"CycleContent\":\"everyEra\",\"PushType\":\"delay\"}");
        tools.createNotification("Energy full"); // not JSON: nothing is sent
        // another app's broadcast of the same request is refused
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        // Asks for alarm 8 from another package's context; code 8 must not appear.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(app.getPackageName() + NotifyService.RECEIVER_ACTION)
                .putExtra("IntentType", NotifyService.INTENT_SETALARM).putExtra("RequestCode", 8).putExtra("Delay", 90L));
        idle();
        long now = System.currentTimeMillis();
        Map<Integer, ScheduledAlarm> alarms = alarms();
        assertEquals(codes(1, 2, 3, 6), alarms.keySet());
        assertEquals(codes(1, 2, 3, 6), savedCodes());

        // The 2000 ms tolerance allows for time passing between scheduling and reading now.
        assertEquals(next(now, -1, 20), alarms.get(1).triggerAtTime, 2000);
        assertEquals(86400000L, alarms.get(1).interval);
        assertEquals(next(now, Calendar.SUNDAY, 12), alarms.get(2).triggerAtTime, 2000);
        assertEquals(7 * 86400000L, alarms.get(2).interval);
        assertEquals(now + 90000, alarms.get(3).triggerAtTime, 2000);
        assertEquals(3600000L, alarms.get(3).interval);
        assertEquals(now + 90000, alarms.get(6).triggerAtTime, 2000);
    }

    @Test
    public void cancelRemoveAndCancelAllShrinkAlarmsAndSavedList() throws Exception {
        tools.createNotification("{\"Code\":1,\"Time\":\"60\",\"CycleContent\":\"everyDay\",\"PushType\":\"delay\"}");
        tools.createNotification("{\"Code\":2,\"Time\":\"60\",\"CycleContent\":\"everyDay\",\"PushType\":\"delay\"}");
        // The static entry point schedules like createNotification does.
        WydLocalNotification.addNotification("{\"Code\":3,\"Time\":\"60\",\"CycleContent\":\"everyEra\",\"PushType\":\"delay\"}");
        idle();
        assertEquals(codes(1, 2, 3), alarms().keySet());

        tools.cancelNotification("{\"Code\":1}");
        idle();
        assertEquals(codes(2, 3), alarms().keySet());
        // Takes the bare code as text, not JSON.
        WydLocalNotification.removeNotification("2");
        idle();
        assertEquals(codes(3), alarms().keySet());
        assertEquals(codes(3), savedCodes());
        tools.cancelAll("");
        idle();
        assertTrue(alarms().isEmpty());
        assertTrue(savedCodes().isEmpty());
    }

    @Test
    public void firedAlarmShowsNotificationThatOpensTheActivity() throws Exception {
        tools.createNotification("{\"Code\":7,\"Title\":\"Energy\",\"Text\":\"Full again\",\"Number\":4,"
                + "\"Time\":\"60\",\"CycleContent\":\"everyEra\",\"PushType\":\"delay\"}");
        idle();
        // Sending the alarm's PendingIntent fires it; the notification's id is the request code,
        // 7.
        alarms().get(7).operation.send();
        idle();

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(4, n.number);
        // Opening the notification must bring the current activity's class to the front, not start
        // a new stack.
        n.contentIntent.send();
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
    }

    @Test
    public void bootRestartsServiceWhichRestoresSavedAlarms() throws Exception {
        tools.createNotification("{\"Code\":1,\"Time\":\"3600\",\"CycleContent\":\"everyEra\",\"PushType\":\"delay\"}");
        idle();
        // Kept to check that the restore keeps code 1's original time.
        long trigger1 = alarms().get(1).triggerAtTime;
        // Destroying the service, marking it stopped and dropping the alarms stands in for a
        // reboot.
        service.destroy();
        setServiceRunning(false);
        loseAlarms();
        // Past entries: a one-shot that already fired, and a 1000 s cycle first fired 1400 s ago.
        long now = System.currentTimeMillis();
        File file = new File(app.getFilesDir(), "notifyList.bin");
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        JSONObject template = saved.getJSONArray("Bundles").getJSONObject(0);
        // Each copy keeps code 1's 3600 s delay. Code 2 was saved 7200 s ago, so it fired 3600 s
        // ago; as a one-shot it must not come back.
        saved.getJSONArray("Bundles").put(new JSONObject(template.toString()).put("RequestCode", 2).put("TimeStamp", now - 7200000));
        // Saved 5000 s ago, so it first fired 1400 s ago. With a 1000 s cycle it fired 400 s ago
        // and fires next in 600 s, which is the restored trigger.
        saved.getJSONArray("Bundles").put(new JSONObject(template.toString()).put("RequestCode", 3).put("Cycle", 1000).put("TimeStamp", now - 5000000));
        // Saved 1800 s ago, so it has not fired; it is due 1800 s from now.
        saved.getJSONArray("Bundles").put(new JSONObject(template.toString()).put("RequestCode", 4).put("TimeStamp", now - 1800000));
        Files.write(file.toPath(), saved.toString().getBytes("UTF-8"));

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The boot receiver must start NotifyService with SplashActivity as the activity class.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), start.getComponent().getClassName());
        assertEquals(SplashActivity.class, start.getSerializableExtra("ActivityClass"));
        // Starts the service the way startService does, because Robolectric only records the
        // start.
        service = Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);

        Map<Integer, ScheduledAlarm> alarms = alarms();
        assertEquals(codes(1, 3, 4), alarms.keySet());
        assertEquals(trigger1, alarms.get(1).triggerAtTime, 2000);
        assertEquals(now + 600000, alarms.get(3).triggerAtTime, 2000);
        assertEquals(1000000L, alarms.get(3).interval);
        assertEquals(now + 1800000, alarms.get(4).triggerAtTime, 2000);

        // the restored list is saved, and the service restarts once more: nothing has expired
        NotifyUtils.saveNotifyList(app);
        idle();
        service.destroy();
        loseAlarms();
        // Code 4 keeps the same trigger after the restored list is saved and reloaded, so saving
        // does not shift an entry's timing.
        service = Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1);
        assertEquals(codes(1, 3, 4), alarms().keySet());
        assertEquals(now + 1800000, alarms().get(4).triggerAtTime, 2000);
    }

    @Test
    public void gameActivityReplacesOldNotificationsWithConfiguredOnes() throws Exception {
        tools.createNotification("{\"Code\":9,\"Time\":\"60\",\"CycleContent\":\"everyDay\",\"PushType\":\"delay\"}");
        idle();
        // Creating the game activity drops code 9 and schedules the codes from the config.
        Robolectric.buildActivity(FxUnityPlayerActivity.class).setup();
        idle();
        // the Code values of SDK.conf's LocalNotificationConfigs
        assertEquals(codes(1, 2, 3), alarms().keySet());
        assertEquals(codes(1, 2, 3), savedCodes());
    }

    @Test
    public void everyConfigEntryKeepsItsNotifications() throws Exception {
        // Private method, reached by reflection.
        Method create = LocalNotificationActivity.class.getDeclaredMethod("createLocalNotifications", String.class);
        create.setAccessible(true);
        String entry = "{\"SDKType\":\"%s\",\"SDKOtherConfig\":{\"LocalNotificationConfigs\":[{\"Code\":%d,"
                + "\"Time\":\"60\",\"CycleContent\":\"everyDay\",\"PushType\":\"delay\"}]}}";
        // Two SDKConfig entries of different SDKType with one notification each; both codes must
        // be scheduled.
        create.invoke(new LocalNotificationActivity(), "{\"SDKConfig\":[" + String.format(entry, "passport", 4) + ","
                + String.format(entry, "push", 5) + "]}");
        idle();
        assertEquals(codes(4, 5), alarms().keySet());
    }

    /** A reboot loses every alarm. */
    private void loseAlarms() {
        // Cancels through AlarmManager itself so the shadow's list is emptied too.
        AlarmManager am = (AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            am.cancel(a.operation);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setServiceRunning(boolean running) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, NotifyService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(running ? Arrays.asList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
        // The process list holds the ":localNotify" process with pid 1.
        shadowOf(am).setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":localNotify", 1, null)));
    }

    /** The notification alarms by request code (the service's own 30 s tick is left out). */
    private Map<Integer, ScheduledAlarm> alarms() {
        // Keyed and sorted by request code; a second alarm with the same code replaces the first.
        Map<Integer, ScheduledAlarm> map = new TreeMap<>();
        AlarmManager am = (AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            // Only alarms whose PendingIntent is a broadcast count as notification alarms.
            if (shadowOf(a.operation).isBroadcast()) {
                map.put(shadowOf(a.operation).getRequestCode(), a);
            }
        }
        return map;
    }

    private HashSet<Integer> savedCodes() throws Exception {
        File file = new File(app.getFilesDir(), "notifyList.bin");
        // The file is UTF-8 JSON whose "Bundles" array holds one entry per notification.
        JSONArray bundles = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("Bundles");
        HashSet<Integer> set = new HashSet<>();
        for (int i = 0; i < bundles.length(); i++) {
            set.add(bundles.getJSONObject(i).getInt("RequestCode"));
        }
        return set;
    }

    private static HashSet<Integer> codes(Integer... codes) {
        return new HashSet<>(Arrays.asList(codes));
    }

    /** The next moment after now at hour:00:00 (on dayOfWeek, unless it is -1). */
    private static long next(long now, int dayOfWeek, int hour) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Adds a day while the time is not after now or falls on the wrong weekday; a time equal
        // to now counts as past. At 21:00 with hour 20 and no weekday, it gives 20:00 the next
        // day.
        while (c.getTimeInMillis() <= now || (dayOfWeek != -1 && c.get(Calendar.DAY_OF_WEEK) != dayOfWeek)) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return c.getTimeInMillis();
    }
}
