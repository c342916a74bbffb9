package com.calrolix.android.vetdrug.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Short feedback sounds for scans.
 */
public class SoundManage {
    public enum SoundType {
        SUCCESS
    }

    public static void PlaySound(Context context, SoundType type) {
        try {
            // Volume 80 on ToneGenerator's 0–100 scale, for a 150 ms acknowledgement tone.
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_ACK, 150);
        } catch (RuntimeException e) {
            // a device without a free tone channel just stays silent
            e.printStackTrace();
        }
    }
}
