/*
 * Holds one AudioManager in a static field, shared process-wide and null until assigned.
 */
package audio;

import android.media.AudioManager;

public final class AudioHolder {

    public static AudioManager audioManager;
}
