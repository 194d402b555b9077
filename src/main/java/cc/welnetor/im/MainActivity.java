/*
 * Bridges the Flutter side of the app to Android features through five method channels registered
 * in configureFlutterEngine: picture-in-picture, a call foreground service, app version info,
 * system settings screens and runtime permissions. Each channel's calls go to a static handler
 * that switches on the method name, replies through the Result, and answers unknown names with
 * notImplemented. A permission request parks its Result and the caller's names in fields until
 * onRequestPermissionsResult answers them. PiP calls store an aspect ratio and title that
 * buildPipParams reads, and mode changes are pushed back on the pip channel. A SELECT_NOTIFICATION
 * intent carrying one notification id lets the window show over the lock screen and turn the
 * screen on.
 */
package cc.welnetor.im;

import android.app.NotificationManager;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.util.Rational;
import android.view.WindowManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivity extends FlutterActivity {

    public static final int noFlags = 0;

    /**
     * Caller names of the permission request in flight; replaced by each request that has
     * something to ask and reset to empty once it is answered.
     */
    public List pendingPermissions = CollectionsKt.emptyList();

    /**
     * Result of the permission request in flight; non-null only between requestPermissions and the
     * matching onRequestPermissionsResult. A second request arriving before that replaces it.
     */
    public Result pendingResult;

    /**
     * Aspect ratio and title read by buildPipParams; both start at the defaults here and are
     * changed only by setParams.
     */
    public Rational aspectRatio = new Rational(1, 1);

    public String pipTitle = "";

    /**
     * Kept in a field so onPictureInPictureModeChanged can push events to Dart; it stays null
     * until configureFlutterEngine runs.
     */
    public MethodChannel pipChannel;

    @Override
    public final void onCreate(Bundle bundle) {
        // Sampled before super.onCreate, so it reflects whether the cache held that engine before
        // this activity set itself up.
        boolean hasAudioServiceEngine = FlutterEngineCache.getInstance().contains("audio_service_engine");
        super.onCreate(bundle);
        
        // 51729 is the id of the incoming call notification
        Intent intent = getIntent();
        if (intent != null && Intrinsics.areEqual(intent.getAction(), "SELECT_NOTIFICATION")) {
            if (intent.getIntExtra("notificationId", -1) == 51729) {
                setShowOnLockScreen(true);
            }
        }

        // Only when that cached engine exists is the launch intent passed through onNewIntent, so
        // a notification tap that started the activity gets the same handling as one that arrives
        // later. A failure is logged rather than thrown, so the activity still starts. The
        // lock-screen check inside onNewIntent may then run a second time, which only repeats the
        // same flag setting.
        if (hasAudioServiceEngine) {
            Intent launchIntent = getIntent();
            if (launchIntent != null && Intrinsics.areEqual(launchIntent.getAction(), "SELECT_NOTIFICATION")) {
                try {
                    onNewIntent(launchIntent);
                } catch (Exception ex) {
                    Log.w("WelnetorIM", "点通知的 payload 没补交给 Dart", ex);
                }
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the one that first
        // launched the activity.
        setIntent(intent);
        
        if (Intrinsics.areEqual(intent.getAction(), "SELECT_NOTIFICATION")) {
            if (intent.getIntExtra("notificationId", -1) == 51729) {
                setShowOnLockScreen(true);
            }
        }
    }

    /**
     * On API 27 and up the activity methods are used; below that the same effect comes from window
     * flags, which are added or cleared together so the two settings never diverge.
     */
    public final void setShowOnLockScreen(boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(show);
            setTurnScreenOn(show);
        } else if (show) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        Log.i("WelnetorIM", "通话窗口：锁屏显示 = " + show);
    }

    /**
     * Wraps the Kotlin-style two-argument function in CallHandlerAdapter and installs it as the
     * channel's handler, replacing any handler set before.
     */
    public static void registerChannel(MethodChannel channel, final Function2 handler) {
        channel.setMethodCallHandler(new CallHandlerAdapter(17, handler));
    }

    @Override
    public final void configureFlutterEngine(FlutterEngine engine) {
        super.configureFlutterEngine(engine);
        // Each lambda returns null only because Function2 must return a value; replies go through
        // the Result passed in.
        pipChannel = new MethodChannel(engine, "cc.welnetor.im/pip");
        registerChannel(pipChannel, (call, r) -> {
            handlePipCall(this, (MethodCall) call, (Result) r);
            return null;
        });
        registerChannel(new MethodChannel(engine, "cc.welnetor.im/call_service"), (call, r) -> {
            handleCallServiceCall(this, (MethodCall) call, (Result) r);
            return null;
        });
        registerChannel(new MethodChannel(engine, "cc.welnetor.im/app_info"), (call, r) -> {
            handleAppInfoCall(this, (MethodCall) call, (Result) r);
            return null;
        });
        registerChannel(new MethodChannel(engine, "cc.welnetor.im/settings"), (call, r) -> {
            handleSettingsCall(this, (MethodCall) call, (Result) r);
            return null;
        });
        registerChannel(new MethodChannel(engine, "cc.welnetor.im/permissions"), (call, r) -> {
            handlePermissionsCall(this, (MethodCall) call, (Result) r);
            return null;
        });
    }

    /**
     * The names come in the argument "permissions". A request asks only for those not granted and
     * is answered from onRequestPermissionsResult; with none left to ask it is answered at once.
     */
    public static void handlePermissionsCall(MainActivity activity, MethodCall call, Result r) {
        // A missing argument becomes an empty list, so check answers an empty map and request
        // answers at once. Elements are cast to String as they are iterated, so a non-string entry
        // throws ClassCastException.
        List names = call.argument("permissions");
        if (names == null) {
            names = CollectionsKt.emptyList();
        }
        switch (call.method) {
            case "check":
                r.success(activity.checkPermissions(names, false));
                return;
            case "request": {
                // Only Android permissions that map on this API level, are not yet granted and are
                // not already listed are asked for. Example: ["camera", "camera", "microphone"]
                // with camera granted gives toAsk = [RECORD_AUDIO].
                ArrayList<String> toAsk = new ArrayList<>();
                for (String name : (List<String>) names) {
                    String permission = toAndroidPermission(name);
                    if (permission != null && activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED && !toAsk.contains(permission)) {
                        toAsk.add(permission);
                    }
                }
                if (toAsk.isEmpty()) {
                    r.success(activity.checkPermissions(names, false));
                    return;
                }
                // The caller's original names are kept, not toAsk, so the later answer covers
                // every requested name, including ones already granted or unsupported.
                activity.pendingPermissions = names;
                activity.pendingResult = r;
                activity.requestPermissions(toAsk.toArray(new String[0]), 20260927);
                return;
            }
            default:
                break;
        }
        r.notImplemented();
    }

    public static void handlePipCall(MainActivity activity, MethodCall call, Result r) {
        boolean ok = false;
        switch (call.method) {
            case "exit":
                // The task is moved to the back only while in PiP, but the call reports true
                // either way.
                if (activity.isInPictureInPictureMode()) {
                    activity.moveTaskToBack(true);
                }
                r.success(Boolean.TRUE);
                return;
            case "supported":
                r.success(activity.isPipSupported());
                return;
            case "enter":
                // Reports false when PiP is unsupported or when entering throws; otherwise reports
                // what enterPictureInPictureMode returned.
                if (activity.isPipSupported()) {
                    try {
                        ok = activity.enterPictureInPictureMode(activity.buildPipParams());
                    } catch (Throwable th) {
                        Log.w("WelneTor", "进画中画失败", th);
                    }
                }
                r.success(ok);
                return;
            case "setParams":
                // Only a literal true for "video" selects 3:4; a missing or false value gives 1:1.
                // The values are stored even when PiP is unsupported, so a later enter builds from
                // them.
                activity.aspectRatio = Intrinsics.areEqual(call.argument("video"), Boolean.TRUE) ? new Rational(3, 4) : new Rational(1, 1);
                String title = call.argument("title");
                if (title == null) {
                    title = "";
                }
                activity.pipTitle = title;
                // Applying the params updates an active or future PiP window; true is reported
                // only if this succeeds.
                if (activity.isPipSupported()) {
                    try {
                        activity.setPictureInPictureParams(activity.buildPipParams());
                        ok = true;
                    } catch (Throwable th) {
                        // failure is reported to Dart as false
                    }
                }
                r.success(ok);
                return;
            case "isInPip":
                r.success(activity.isInPictureInPictureMode());
                return;
            default:
                break;
        }
        r.notImplemented();
    }

    public static void handleCallServiceCall(MainActivity activity, MethodCall call, Result r) {
        switch (call.method) {
            case "notificationPermission":
                r.success(activity.hasNotificationPermission());
                return;
            case "screenSharing": {
                Intent intent = new Intent(activity, CallForegroundService.class);
                intent.setAction("cc.welnetor.im.call.SHARING");
                Boolean enabled = call.argument("enabled");
                // A missing "enabled" counts as false and a missing "text" as empty, so the
                // service always receives both extras.
                intent.putExtra("sharing", enabled != null ? enabled.booleanValue() : false);
                String text = call.argument("text");
                if (text == null) {
                    text = "";
                }
                intent.putExtra("text", text);
                activity.startService(intent);
                r.success(null);
                return;
            }
            case "foregroundTypes":
                // foregroundTypes, running and lastError are read straight from static fields of
                // CallForegroundService.
                r.success(CallForegroundService.foregroundTypes);
                return;
            case "stop": {
                Intent intent = new Intent(activity, CallForegroundService.class);
                intent.setAction("cc.welnetor.im.call.STOP");
                activity.startService(intent);
                r.success(null);
                return;
            }
            case "start": {
                Boolean videoArgument = call.argument("video");
                boolean video = videoArgument != null ? videoArgument.booleanValue() : false;
                String title = call.argument("title");
                if (title == null) {
                    title = "";
                }
                String text = call.argument("text");
                if (text == null) {
                    text = "";
                }
                Intent intent = new Intent(activity, CallForegroundService.class);
                intent.setAction("cc.welnetor.im.call.START");
                intent.putExtra("video", video);
                intent.putExtra("title", title);
                intent.putExtra("text", text);
                // From API 26 a service started this way must call startForeground soon after
                // starting or the system stops the app, so the service is expected to do that on
                // START. SHARING and STOP go through plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    activity.startForegroundService(intent);
                } else {
                    activity.startService(intent);
                }
                r.success(null);
                return;
            }
            case "isRunning":
                r.success(CallForegroundService.running);
                return;
            case "lastError":
                r.success(CallForegroundService.lastError);
                return;
            case "requestNotificationPermission":
                // The dialog is only launched here; the reply is the permission state at the time
                // of the call, before the user answers. This request code is not matched in
                // onRequestPermissionsResult, so the outcome is not reported back later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !activity.hasNotificationPermission()) {
                    activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 20260919);
                }
                r.success(activity.hasNotificationPermission());
                return;
            default:
                break;
        }
        r.notImplemented();
    }

    public final boolean hasNotificationPermission() {
        // Below API 33 notifications need no runtime permission, so they count as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
    }

    public static void handleAppInfoCall(MainActivity activity, MethodCall call, Result r) {
        try {
            // Only "version" is handled; any other name is answered with notImplemented.
            if (!call.method.equals("version")) {
                r.notImplemented();
                return;
            }
            // getPackageInfo declares a checked NameNotFoundException; the catch passes any
            // throwable on unchanged through rethrowUnchecked rather than wrapping it.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // From API 28 the long version code is used; earlier releases have only the int field.
            // The reply is a map such as {"name": "1.2.0", "code": 12}, with a null versionName
            // sent as "".
            long longVersionCode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            String versionName = packageInfo.versionName;
            if (versionName == null) {
                versionName = "";
            }
            r.success(MapsKt.hashMapOf(new Pair("name", versionName), new Pair("code", Long.valueOf(longVersionCode))));
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public static void handleSettingsCall(MainActivity activity, MethodCall call, Result r) {
        switch (call.method) {
            case "openAppSettings":
                activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + activity.getPackageName())));
                r.success(null);
                return;
            // Answers true at once when the app is already exempt. Otherwise it tries three
            // screens in turn: the direct exemption request, the system exemption list, and
            // finally the app details page. It answers true if either of the first two opens and
            // false when only the details page is left.
            case "requestIgnoreBatteryOptimizations": {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                if (powerManager.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    r.success(Boolean.TRUE);
                    return;
                }
                Intent intent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                        .setData(Uri.parse("package:" + activity.getPackageName()));
                try {
                    activity.startActivity(intent);
                    r.success(Boolean.TRUE);
                    return;
                } catch (Exception ex) {
                    Log.w("WelnetorIM", "直接申请不了，打开电池优化列表页", ex);
                    try {
                        activity.startActivity(new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"));
                        r.success(Boolean.TRUE);
                        return;
                    } catch (Exception ex2) {
                        Log.w("WelnetorIM", "电池优化页也打不开，退回应用详情页", ex2);
                        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.parse("package:" + activity.getPackageName())));
                        r.success(Boolean.FALSE);
                        return;
                    }
                }
            }
            case "notificationPermission":
                r.success(activity.hasNotificationPermission());
                return;
            case "openNotificationSettings": {
                Intent intent;
                // From API 26 the app's own notification settings page exists; earlier releases
                // fall back to the app details page. Either way, and even after the fallback, the
                // reply is null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS")
                            .putExtra("android.provider.extra.APP_PACKAGE", activity.getPackageName());
                } else {
                    intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                            .setData(Uri.parse("package:" + activity.getPackageName()));
                }
                try {
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    Log.w("WelnetorIM", "打不开通知设置页，退回应用详情页", ex);
                    activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:" + activity.getPackageName())));
                }
                r.success(null);
                return;
            }
            case "openFullScreenIntentSettings":
                // Below API 34 this settings page is not available, so the reply is false and
                // nothing is opened.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    r.success(Boolean.FALSE);
                    return;
                }
                try {
                    activity.startActivity(new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT",
                            Uri.parse("package:" + activity.getPackageName())));
                    r.success(Boolean.TRUE);
                    return;
                } catch (Exception ex) {
                    Log.w("WelnetorIM", "全屏通知设置页打不开，退回应用详情页", ex);
                    activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:" + activity.getPackageName())));
                    r.success(Boolean.FALSE);
                    return;
                }
            case "fullScreenIntentAllowed": {
                // Defaults to true below API 34, and also when the query throws, so callers treat
                // an unknown state as allowed.
                boolean allowed = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    try {
                        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                        allowed = notificationManager.canUseFullScreenIntent();
                    } catch (Exception ex) {
                        Log.w("WelnetorIM", "查不到全屏通知权限，当作已允许", ex);
                    }
                }
                r.success(allowed);
                return;
            }
            case "isIgnoringBatteryOptimizations": {
                PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                r.success(powerManager.isIgnoringBatteryOptimizations(activity.getPackageName()));
                return;
            }
            default:
                break;
        }
        r.notImplemented();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Dereferencing both arrays throws NullPointerException if either is null, before any
        // state is touched.
        permissions.getClass();
        grantResults.getClass();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code used by handlePermissionsCall is matched; a result with no Result stored
        // is ignored.
        if (requestCode == 20260927) {
            Result r = this.pendingResult;
            if (r != null) {
                List pendingNames = this.pendingPermissions;
                // Pending state is cleared before replying, so a new request made while the reply
                // is handled is not wiped out afterwards.
                this.pendingResult = null;
                this.pendingPermissions = CollectionsKt.emptyList();
                // afterRequest is true here, so a permission still denied that shows no rationale
                // is reported as "permanentlyDenied".
                r.success(checkPermissions(pendingNames, true));
            }
        }
    }

    /**
     * Keys are the caller's names, so duplicates collapse into one entry. An unknown name or a
     * permission absent on this API level maps to "unsupported". Pass afterRequest only after a request has
     * been made: a never-asked permission also shows no rationale, so before a request
     * "permanentlyDenied" would be wrong.
     */
    public final HashMap checkPermissions(List names, boolean afterRequest) {
        // Example on API 30 with camera denied and no rationale after a request: ["camera",
        // "notifications"] gives {camera: "permanentlyDenied", notifications: "unsupported"}.
        HashMap statuses = new HashMap();
        for (String name : (List<String>) names) {
            String permission = toAndroidPermission(name);
            String status = "unsupported";
            if (permission == null) {
                statuses.put(name, "unsupported");
            } else if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                statuses.put(name, "granted");
            } else {
                status = "denied";
                if (afterRequest && !shouldShowRequestPermissionRationale(permission)) {
                    status = "permanentlyDenied";
                }
                statuses.put(name, status);
            }
        }
        return statuses;
    }

    public static String toAndroidPermission(String name) {
        // The hash comparisons only narrow the candidates; each branch confirms with equals, so
        // only the exact names "camera", "notifications" and "microphone" map, and any other
        // string returns null.
        int hashCode = name.hashCode();
        if (hashCode != -1367751899) {
            if (hashCode != 1272354024) {
                if (hashCode == 1370921258 && name.equals("microphone")) {
                    return "android.permission.RECORD_AUDIO";
                }
            } else {
                // "notifications" maps only on API 33 and up, where the runtime permission exists;
                // on older releases it returns null and is treated as unsupported.
                if ((name.equals("notifications")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    return "android.permission.POST_NOTIFICATIONS";
                }
                return null;
            }
        } else if (name.equals("camera")) {
            return "android.permission.CAMERA";
        }
        return null;
    }

    public final PictureInPictureParams buildPipParams() {
        // The Builder exists only from API 26; callers go through isPipSupported first, and that
        // requires API 26.
        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder().setAspectRatio(this.aspectRatio);
        // The title is set only when it is non-empty and on API 33 and up, the first level that
        // supports it; otherwise the system shows no title.
        if (this.pipTitle.length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            builder.setTitle(this.pipTitle);
        }
        PictureInPictureParams params = builder.build();
        params.getClass();
        return params;
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        newConfig.getClass();
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        // The pip channel is null until configureFlutterEngine runs, so a mode change before that
        // is not sent. The event carries the new mode as a boolean and expects no reply.
        MethodChannel channel = this.pipChannel;
        if (channel != null) {
            channel.invokeMethod("modeChanged", Boolean.valueOf(isInPictureInPictureMode), null);
        }
    }

    public final boolean isPipSupported() {
        // Requires both API 26, the first level with PictureInPictureParams, and the system
        // feature, since a device may lack PiP support even on a newer release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getPackageManager().hasSystemFeature("android.software.picture_in_picture");
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the compiler needs no throws
        // clause, while the original throwable is thrown unchanged at run time. The
        // RuntimeException return type lets callers write "throw rethrowUnchecked(...)" so the
        // compiler sees that the path ends there.
        throw (T) thrown;
    }
}
