package cc.welnetor.im;

import android.content.Intent;

import io.flutter.embedding.engine.FlutterEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from its launch intent, then plays the Dart side on two
 * channels. Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cc.welnetor.im");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        FlutterEngine engine = activity.flutterEngine;
        DartReply version = new DartReply();
        engine.invokePlatform("cc.welnetor.im/app_info", "version", null, version);
        System.out.println("app_info version: " + version);
        DartReply supported = new DartReply();
        engine.invokePlatform("cc.welnetor.im/pip", "supported", null, supported);
        System.out.println("pip supported: " + supported);
    }
}
