/*
 * The start: boots the app under Robolectric, which stands in for the Android device, and plays
 * the parts of the two programs around this SDK layer: Unity (the engine's calls, one a line) and
 * Android (answers, time, broadcasts, taps). No job logic lives here. See README.md.
 */
package host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.zenbevio.wydsdk.FxUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import dradera.sdk.conf.DraderaUrl;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.ShadowProcessManager.class, instrumentedPackages = "com.jaredrummler.android.processes")
public class Start {

    private static final String END = new String("end of standard input");

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Application app;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private ActivityController<? extends Activity> game;
    private Activity resultRequester;
    private ShadowActivity.IntentForResult resultRequest;
    private long waitedMillis;
    private int toastsShown;
    private final Set<String> notificationsShown = new HashSet<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.err;
        app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        phone();

        DraderaServer dradera = DraderaServer.start(Integer.getInteger("dradera.port", 0));
        dradera.useForDraderaUrls();
        File ossRoot = Files.createTempDirectory("oss").toFile();
        OssServer oss = OssServer.start(Integer.getInteger("oss.port", 0), ossRoot);
        say("dradera server http://127.0.0.1:" + dradera.port() + " (" + DraderaUrl.URL_FACE_BOOK_LOGIN + ")");
        say("oss server http://127.0.0.1:" + oss.port() + " (objects in " + ossRoot + ")");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        say("ready: Unity calls as `<method> <args…>` or `<package.Class>.<method> <args…>`; Android as `!…`");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                for (String read; (read = in.readLine()) != null; ) {
                    lines.add(read);
                }
            } catch (java.io.IOException e) {
                say("error reading standard input: " + e);
            }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            settle();
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (line == null) {
                continue;
            }
            if (line == END) {
                break;
            }
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                if (line.startsWith("!")) {
                    android(line.substring(1));
                } else {
                    unity(line);
                }
            } catch (Throwable e) {
                Throwable cause = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
                say("error " + cause);
            }
        }
        settle();
        dradera.stop();
        oss.stop();
    }

    /** Unity's part: a public method of the game activity, or a public static method of a class. */
    private void unity(String line) throws Exception {
        String head = line.split(" ", 2)[0];
        Class<?> owner;
        Object target;
        String name;
        int dot = head.lastIndexOf('.');
        if (dot > 0) {
            owner = Class.forName(head.substring(0, dot));
            target = null;
            name = head.substring(dot + 1);
        } else {
            if (game == null) {
                say("the game activity has not started yet");
                return;
            }
            target = game.get();
            owner = target.getClass();
            name = head;
        }
        String rest = line.length() > head.length() ? line.substring(head.length() + 1) : "";
        // Among the overloads that the words fill, the one with the most parameters.
        Method chosen = null;
        String[] args = null;
        for (Method method : owner.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            boolean strings = true;
            for (Class<?> type : types) {
                strings &= type == String.class;
            }
            if (!method.getName().equals(name) || !strings || (target == null) != Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            String[] parts = rest.isEmpty() ? new String[0] : rest.split(" ", types.length);
            if (parts.length == types.length && (chosen == null || chosen.getParameterCount() < types.length)) {
                chosen = method;
                args = parts;
            }
        }
        if (chosen != null) {
            Object value = chosen.invoke(target, (Object[]) args);
            if (chosen.getReturnType() != void.class) {
                say("return " + value);
            }
            return;
        }
        say("unknown call: no public " + (target == null ? "static " : "") + name + " of " + owner.getName()
                + " taking " + (rest.isEmpty() ? 0 : rest.split(" ").length) + " string(s) or fewer");
    }

    /** Android's part. */
    private void android(String line) throws Exception {
        String[] words = line.split(" ", 3);
        Activity top = top();
        switch (words[0]) {
            case "result": {
                if (resultRequest == null) {
                    say("no activity is waiting for a result");
                    return;
                }
                Intent data = extras(new Intent(), line.split(" "), 2);
                int code = words.length > 1 && words[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                shadowOf(resultRequester).receiveResult(resultRequest.intent, code, data);
                resultRequest = null;
                return;
            }
            case "permission": {
                ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
                if (request == null) {
                    say("no permission request");
                    return;
                }
                boolean grant = words.length > 1 && words[1].equals("grant");
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
                }
                if (grant) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    shadowOf(app).denyPermissions(request.requestedPermissions);
                }
                top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                return;
            }
            case "wait": {
                long seconds = Long.parseLong(words[1]);
                Thread.sleep(Math.min(seconds, 5) * 1000);
                for (long second = 0; second < seconds; second++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    waitedMillis += 1000;
                    fireDueAlarms();
                }
                return;
            }
            case "apps":
                for (String name : line.substring("apps".length()).trim().split(" +")) {
                    PackageInfo info = new PackageInfo();
                    info.packageName = name;
                    info.applicationInfo = new ApplicationInfo();
                    info.applicationInfo.packageName = name;
                    shadowOf(app.getPackageManager()).installPackage(info);
                    ShadowProcessManager.running.add(name);
                }
                return;
            case "broadcast":
                app.sendBroadcast(new Intent(words[1]));
                return;
            case "open": {
                Intent intent = extras(new Intent(app, Class.forName(words[1])), line.split(" "), 2);
                open(intent);
                return;
            }
            case "click":
                view(top, words[1]).performClick();
                return;
            case "type":
                ((TextView) view(top, words[1])).setText(words.length > 2 ? words[2] : "");
                return;
            case "show":
                say("view " + words[1] + ": " + ((TextView) view(top, words[1])).getText());
                return;
            case "pause":
                game.pause();
                return;
            case "resume":
                game.resume();
                return;
            case "stop":
                game.stop();
                return;
            case "restart":
                game.restart();
                return;
            case "destroy":
                game.destroy();
                return;
            default:
                say("unknown input: !" + line);
        }
    }

    /**
     * Fires the alarms that are due, as the alarm service would. The app reads the machine's wall
     * clock, so wall-clock alarms fall due by it plus the time that `!wait` let pass.
     */
    private void fireDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            long now = wallClock ? System.currentTimeMillis() + waitedMillis : SystemClock.elapsedRealtime();
            if (alarm.triggerAtTime <= now) {
                alarms.fireAlarm(alarm);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /**
     * Makes Robolectric's device a phone: external storage mounted, with the sizes of the machine's
     * disk for it and the data directory; the app signed with one certificate; a device id (IMEI) and a
     * subscriber id; the machine's memory; this app's process running (see running()).
     */
    private void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File disk = Environment.getExternalStorageDirectory();
        int total = (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE);
        int free = (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE);
        int available = (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), total, free, available);
        ShadowStatFs.registerStats(disk, total, free, available);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(app.getPackageName().getBytes(StandardCharsets.UTF_8))};
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        telephony.setDeviceId("356938035643809");
        telephony.setSubscriberId("310260000000001");
        com.sun.management.OperatingSystemMXBean machine =
                (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = machine.getTotalMemorySize();
        memory.availMem = machine.getFreeMemorySize();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowProcessManager.running.add(app.getPackageName());
    }

    /** What runs on the phone: the services the start runs, the game's task and the `!apps` ones. */
    private void running() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(app.getPackageName(), name);
            running.add(service);
        }
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        Activity top = top();
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            for (int i = 0; task.baseActivity == null; i++) {
                Activity activity = activities.get(i).get();
                task.baseActivity = alive(activity) ? activity.getComponentName() : null;
            }
            tasks.add(task);
        }
        for (String name : ShadowProcessManager.running) {
            if (!name.equals(app.getPackageName())) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.baseActivity = task.topActivity = new ComponentName(name, name + ".MainActivity");
                tasks.add(task);
            }
        }
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setServices(running);
        shadowOf(manager).setTasks(tasks);
    }

    /** The phone's /proc as ProcessManager reads it: this app's process and the `!apps` ones. */
    @Implements(ProcessManager.class)
    public static class ShadowProcessManager {
        static final List<String> running = new ArrayList<>();

        @Implementation
        protected static List<AndroidAppProcess> getRunningAppProcesses() {
            // The library lists the processes it finds in /proc. This shadow instead gives one
            // entry per name in running, in the order the names were added, with pids counting up
            // from this process's own pid. A name stays listed once it has been added.
            List<AndroidAppProcess> processes = new ArrayList<>();
            for (int i = 0; i < running.size(); i++) {
                Parcel parcel = Parcel.obtain();
                parcel.writeString(running.get(i));
                parcel.writeInt(android.os.Process.myPid() + i);
                parcel.writeParcelable(null, 0);
                parcel.writeByte((byte) (i == 0 ? 1 : 0));
                parcel.setDataPosition(0);
                processes.add(AndroidAppProcess.CREATOR.createFromParcel(parcel));
                parcel.recycle();
            }
            return processes;
        }
    }

    private static Intent extras(Intent intent, String[] words, int from) {
        for (int i = from; i < words.length; i++) {
            String[] pair = words[i].split("=", 2);
            intent.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
        }
        return intent;
    }

    /** A view of the activity by its id name, or else by the text it shows (a button's word). */
    private View view(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null) {
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            view = found.isEmpty() ? null : found.get(0);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " in " + activity.getClass().getName());
        }
        return view;
    }

    private Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (alive(activity)) {
                return activity;
            }
        }
        return null;
    }

    private static boolean alive(Activity activity) {
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    /** Creates an activity of this app as Android would; other intents are only shown. */
    private void open(Intent intent) {
        Class<?> cls = null;
        if (intent.getComponent() != null) {
            try {
                cls = Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                cls = null;
            }
        }
        if (cls == null || !Activity.class.isAssignableFrom(cls)) {
            say("activity started (outside this app): " + intent);
            return;
        }
        say("activity started: " + cls.getName());
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) cls, intent).setup();
        activities.add(controller);
        if (controller.get() instanceof FxUnityPlayerActivity) {
            game = controller;
        }
    }

    /** Runs what is due on the main thread and acts on what the app asked of Android meanwhile. */
    private void settle() throws ReflectiveOperationException {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean acted = false;
            ShadowApplication shadowApp = shadowOf(app);
            ShadowActivity.IntentForResult forResult;
            while ((forResult = shadowApp.getNextStartedActivityForResult()) != null) {
                if (forResult.requestCode >= 0) {
                    resultRequester = top();
                    resultRequest = forResult;
                    say("activity started for a result (request " + forResult.requestCode + "): " + forResult.intent);
                }
            }
            Intent started;
            while ((started = shadowApp.getNextStartedActivity()) != null) {
                acted = true;
                if (resultRequest == null || started != resultRequest.intent) {
                    open(started);
                }
            }
            while ((started = shadowApp.getNextStartedService()) != null) {
                acted = true;
                startService(started);
            }
            while ((started = shadowApp.getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller = services.remove(started.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                    say("service stopped: " + started.getComponent().getClassName());
                }
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    say("activity finished: " + activity.getClass().getName());
                    controller.pause().stop().destroy();
                    acted = true;
                }
            }
            if (!acted) {
                break;
            }
        }
        running();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            java.lang.reflect.Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            say("toast " + text.get(Shadow.extract(toasts.get(toastsShown))));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            Notification n = posted.getNotification();
            String key = posted.getId() + "@" + posted.getPostTime() + "@" + n.when;
            if (notificationsShown.add(key)) {
                say("notification " + posted.getId() + ": " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | number " + n.number);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        if (intent.getComponent() == null) {
            say("service started (outside this app): " + intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        try {
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
                say("service started: " + name);
            }
            controller.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            say("service started (outside this app): " + intent);
        }
    }

    private static void say(String text) {
        System.out.println(text);
        System.out.flush();
    }
}
