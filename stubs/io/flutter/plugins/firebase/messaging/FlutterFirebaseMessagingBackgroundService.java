// Stand-in for firebase_messaging's background service and its executor:
// hands a message to the Dart side's background channel.
package io.flutter.plugins.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

public final class FlutterFirebaseMessagingBackgroundService {

    public static final BackgroundExecutor flutterBackgroundExecutor = new BackgroundExecutor();

    public static final class BackgroundExecutor {

        /** The Dart side's background channel; null while no Dart side listens. */
        public MethodChannel backgroundChannel;

        /** Counts the latch down once Dart has answered, or at once without a Dart side. */
        public void executeDartCallbackInBackgroundIsolate(Intent intent, final CountDownLatch latch) {
            if (backgroundChannel == null) {
                latch.countDown();
                return;
            }
            HashMap<String, Object> message = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    message.put(key, extras.get(key));
                }
            }
            backgroundChannel.invokeMethod("MessagingBackground#onMessage", message, new Result() {
                public void success(Object result) {
                    latch.countDown();
                }

                public void error(String code, String message, Object details) {
                    latch.countDown();
                }

                public void notImplemented() {
                    latch.countDown();
                }
            });
        }
    }
}
