package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

/**
 * Stand-in for the Baidu TTS SDK (not served): a speech engine that speaks through the
 * platform's TextToSpeech and reports to the listener. Keys and offline model files are kept but
 * not needed.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";

    private static SpeechSynthesizer instance;
    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    private int utterance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the ID, as setApiKey does the keys, and returns 0; the Baidu SDK needs them to
     * authorize the engine.
     */
    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /**
     * Kept, but only speed and pitch are read, on a scale where 5 gives a rate of 1.0; speaker and
     * volume do nothing here, unlike in the SDK.
     */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * Starts the platform engine on the main thread; 0 when it is being started.
     */
    public int initTts(TtsMode mode) {
        if (context == null) {
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                createEngine();
            }
        });
        return 0;
    }

    private synchronized void createEngine() {
        if (tts != null) {
            return;
        }
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS && tts != null) {
                    tts.setLanguage(Locale.CHINESE);
                    tts.setSpeechRate(Integer.parseInt(value(PARAM_SPEED, "5")) / 5f);
                    tts.setPitch(Integer.parseInt(value(PARAM_PITCH, "5")) / 5f);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                if (listener != null) {
                    listener.onSpeechStart(utteranceId);
                }
            }

            @Override
            public void onDone(String utteranceId) {
                if (listener != null) {
                    listener.onSpeechFinish(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (listener != null) {
                    listener.onError(utteranceId, "speech failed");
                }
            }
        });
    }

    private String value(String key, String fallback) {
        String value = params.get(key);
        return value == null ? fallback : value;
    }

    public synchronized int speak(String text) {
        if (tts == null) {
            return -1;
        }
        return tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(utterance++));
    }

    /**
     * Stops and drops queued speech, and resume does nothing; in the SDK, pause keeps the rest for
     * resume.
     */
    public synchronized int pause() {
        return stop();
    }

    public int resume() {
        return 0;
    }

    public synchronized int stop() {
        return tts == null ? -1 : tts.stop();
    }

    public synchronized void release() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }
}
