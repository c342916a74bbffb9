/*
 * The constructor copies two assets into the app's files directory: a shared text model and a
 * speech model chosen by voice type. It keeps the absolute paths of the copies for the getters.
 * Both copies run eagerly, and either failure throws out of the constructor.
 */
package com.calrolix.android.vetdrug.util.control.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The offline speech model files, copied from assets/tts into the app's files; IOException when
 * the app ships without them.
 */
public class OfflineResource {
    private final String textFilename;
    private final String modelFilename;

    public OfflineResource(Context context, String voiceType) throws IOException {
        textFilename = copyFromAssets(context, "tts/text_model.dat");
        // voiceType is spliced into the asset name, so a type with no matching asset makes open
        // throw an IOException here.
        modelFilename = copyFromAssets(context, "tts/speech_model_" + voiceType + ".dat");
    }

    private static String copyFromAssets(Context context, String assetName) throws IOException {
        // Slashes become underscores so the copy sits directly in the files directory; an existing
        // copy is overwritten on every construction.
        File target = new File(context.getFilesDir(), assetName.replace('/', '_'));
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            // try-with-resources closes both streams, even when a read or write throws.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return target.getAbsolutePath();
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }
}
