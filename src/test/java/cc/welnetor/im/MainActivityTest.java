package cc.welnetor.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launch(Intent intent) {
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage("cc.welnetor.im");
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static DartReply call(MainActivity activity, String channel, String method, Object arguments) {
        DartReply reply = new DartReply();
        activity.flutterEngine.invokePlatform("cc.welnetor.im/" + channel, method, arguments, reply);
        return reply;
    }

    private static Intent notification(int id) {
        return new Intent("SELECT_NOTIFICATION").putExtra("notificationId", id);
    }

    @Test
    public void callNotificationShowsOverLockScreen() {
        assertTrue(shadowOf(launch(notification(51729))).getShowWhenLocked());
        assertFalse(shadowOf(launch(notification(7))).getShowWhenLocked());
        assertFalse(shadowOf(launch(null)).getShowWhenLocked());
        FlutterEngineCache.getInstance().put("audio_service_engine", new FlutterEngine());
        try {
            ShadowActivity shadow = shadowOf(launch(notification(51729)));
            assertTrue(shadow.getShowWhenLocked());
            assertTrue(shadow.getTurnScreenOn());
        } finally {
            FlutterEngineCache.getInstance().clear();
        }
    }

    @Test
    public void pipChannel() {
        MainActivity activity = launch(null);
        assertEquals(false, call(activity, "pip", "supported", null).value);
        assertEquals(false, call(activity, "pip", "enter", null).value);
        assertEquals(false, call(activity, "pip", "setParams", Map.of("video", true, "title", "Ann")).value);
        assertEquals("Ann", activity.pipTitle);
        assertEquals(3, activity.aspectRatio.getNumerator());

        shadowOf(app.getPackageManager()).setSystemFeature("android.software.picture_in_picture", true);
        assertEquals(true, call(activity, "pip", "supported", null).value);
        assertEquals(true, call(activity, "pip", "setParams", Map.of()).value);
        assertEquals(1, activity.aspectRatio.getNumerator());
        assertEquals(true, call(activity, "pip", "enter", null).value);
        assertEquals(true, call(activity, "pip", "isInPip", null).value);
        assertEquals(true, call(activity, "pip", "exit", null).value);
        assertTrue(call(activity, "pip", "resize", null).notImplemented);

        List<Object> changes = new ArrayList<>();
        activity.flutterEngine.dartHandlers.put("cc.welnetor.im/pip", (dartCall, result) -> {
            changes.add(dartCall.method);
            changes.add(dartCall.arguments);
        });
        activity.onPictureInPictureModeChanged(false, new Configuration());
        assertEquals(Arrays.asList("modeChanged", false), changes);
    }

    @Test
    public void appInfoAndSettingsChannels() {
        MainActivity activity = launch(null);
        Map version = (Map) call(activity, "app_info", "version", null).value;
        assertEquals("1.2.3", version.get("name"));
        assertEquals(10203L, version.get("code"));
        assertTrue(call(activity, "app_info", "build", null).notImplemented);

        assertEquals(false, call(activity, "settings", "isIgnoringBatteryOptimizations", null).value);
        assertEquals(true, call(activity, "settings", "requestIgnoreBatteryOptimizations", null).value);
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
                shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(true, call(activity, "settings", "openFullScreenIntentSettings", null).value);
        assertEquals("package:cc.welnetor.im", shadowOf(activity).getNextStartedActivity().getDataString());
        call(activity, "settings", "openNotificationSettings", null);
        assertEquals("cc.welnetor.im", shadowOf(activity).getNextStartedActivity()
                .getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(false, call(activity, "settings", "fullScreenIntentAllowed", null).value);
        assertTrue(call(activity, "settings", "reboot", null).notImplemented);
    }

    @Test
    public void callServiceMovesState() {
        MainActivity activity = launch(null);
        call(activity, "call_service", "start", Map.of("video", true, "title", "Ann", "text", "Calling"));
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<CallForegroundService> service = Robolectric.buildService(CallForegroundService.class, start)
                .create().startCommand(0, 1);
        assertEquals(true, call(activity, "call_service", "isRunning", null).value);
        int callTypes = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
        assertEquals(callTypes | ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA,
                call(activity, "call_service", "foregroundTypes", null).value);
        assertEquals("Calling", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.text"));

        call(activity, "call_service", "screenSharing", Map.of("enabled", true, "text", "Sharing"));
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        assertEquals(callTypes | ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION,
                CallForegroundService.foregroundTypes);
        assertEquals("Sharing", shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.text"));

        call(activity, "call_service", "stop", null);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        assertEquals(false, call(activity, "call_service", "isRunning", null).value);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        call(activity, "call_service", "start", Map.of());
        ServiceController<CallForegroundService> refused = Robolectric.buildService(CallForegroundService.class,
                shadowOf(app).getNextStartedService()).create();
        shadowOf(refused.get()).setThrowInStartForeground(new SecurityException("no camera"));
        refused.startCommand(0, 1);
        assertEquals(false, CallForegroundService.running);
        assertEquals("java.lang.SecurityException: no camera", call(activity, "call_service", "lastError", null).value);
        assertTrue(call(activity, "call_service", "ring", null).notImplemented);
    }

    @Test
    public void permissionRequestAnsweredAfterChoice() {
        MainActivity activity = launch(null);
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        Map<String, List<String>> names = Map.of("permissions", Arrays.asList("camera", "microphone", "contacts"));
        HashMap<String, String> checked = new HashMap<>(Map.of("camera", "denied", "microphone", "granted",
                "contacts", "unsupported"));
        assertEquals(checked, call(activity, "permissions", "check", names).value);

        DartReply request = call(activity, "permissions", "request", names);
        assertFalse(request.answered);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(20260927, asked.requestCode);
        assertEquals(Arrays.asList("android.permission.CAMERA"), Arrays.asList(asked.requestedPermissions));

        activity.onRequestPermissionsResult(20260927, asked.requestedPermissions, new int[]{-1});
        checked.put("camera", "permanentlyDenied");
        assertEquals(checked, request.value);

        shadowOf(app).grantPermissions("android.permission.CAMERA");
        assertEquals(true, ((Map) call(activity, "permissions", "request", names).value).containsValue("granted"));
        assertTrue(call(activity, "permissions", "revoke", names).notImplemented);
        assertNull(activity.pendingResult);
    }
}
