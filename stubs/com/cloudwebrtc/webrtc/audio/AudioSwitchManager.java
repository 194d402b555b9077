// Stand-in for flutter_webrtc's AudioSwitchManager: the audio devices it can route to.
package com.cloudwebrtc.webrtc.audio;

import java.util.ArrayList;
import java.util.List;

public final class AudioSwitchManager {

    public final List<Object> availableDevices = new ArrayList<>();
    public Object selectedDevice;

    /** Selects the first available device of the given class. */
    public static void a(AudioSwitchManager manager, Class type) {
        for (Object device : manager.availableDevices) {
            if (type.isInstance(device)) {
                manager.selectedDevice = device;
                return;
            }
        }
    }
}
