/*
 * Runs a call as a foreground service driven by intent actions: START records the call's settings
 * and enters the foreground, SHARING updates screen sharing and text, and STOP leaves the
 * foreground and stops the service. startInForeground derives the service types from the video and
 * sharing flags and shows the notification that buildNotification makes. Outcomes go to static
 * fields, so other code in the same process can read them without binding to the service.
 */
package cc.welnetor.im;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps a call alive in the foreground with its notification. The static fields let the
 * activity answer "isRunning", "lastError" and "foregroundTypes".
 */
public final class CallForegroundService extends Service {

    /**
     * True after a successful startInForeground; reset by STOP or by a failed start.
     */
    public static boolean running;

    public static String lastError;

    public static int foregroundTypes;

    public boolean video;

    public boolean sharing;

    public String title = "";

    public String text = "";

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch, so nothing happens.
        String action = intent != null ? intent.getAction() : null;
        if ("cc.welnetor.im.call.START".equals(action)) {
            video = intent.getBooleanExtra("video", false);
            // A new call always starts without screen sharing, even if the previous call shared
            // its screen.
            sharing = false;
            title = intent.getStringExtra("title");
            text = intent.getStringExtra("text");
            startInForeground();
        } else if ("cc.welnetor.im.call.SHARING".equals(action)) {
            sharing = intent.getBooleanExtra("sharing", false);
            text = intent.getStringExtra("text");
            // Only a running call changes its foreground types and text.
            if (running) {
                startInForeground();
            }
        } else if ("cc.welnetor.im.call.STOP".equals(action)) {
            // Removes the notification as well as leaving the foreground.
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
            running = false;
            foregroundTypes = 0;
            stopSelf();
        }
        // Not sticky: if the system kills the process, the service is not recreated until a new
        // start arrives.
        return START_NOT_STICKY;
    }

    /** A refused start is kept in lastError and leaves running false. */
    public final void startInForeground() {
        // Phone call and microphone are always included; e.g. a video call that shares its screen
        // ends up with all four types.
        int types = ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE;
        if (video) {
            types |= ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA;
        }
        if (sharing) {
            types |= ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION;
        }
        try {
            // The typed overload exists from Q onward; earlier versions start untyped, but types
            // is still recorded in foregroundTypes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The same notification id is used every time, so a repeated start updates the
                // shown notification instead of adding another.
                startForeground(51730, buildNotification(), types);
            } else {
                startForeground(51730, buildNotification());
            }
            running = true;
            foregroundTypes = types;
            lastError = null;
        } catch (Exception ex) {
            running = false;
            lastError = ex.toString();
        }
    }

    public final Notification buildNotification() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist from O onward; creating one again with an existing id does not
            // duplicate it.
            manager.createNotificationChannel(new NotificationChannel("call", "Call", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "call");
        } else {
            builder = new Notification.Builder(this);
        }
        // SINGLE_TOP brings back an existing top MainActivity instead of stacking a new one.
        Intent open = new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The pending intent is immutable, since recent Android versions require every
        // PendingIntent to declare its mutability.
        return builder.setSmallIcon(android.R.drawable.sym_call_outgoing)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_CALL)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
                .build();
    }
}
