/*
 * Wraps a text-to-speech engine behind one instance per process: the first getInstance call
 * creates it, and every later call returns that same object. initEncode builds a parameter map and
 * wraps it in an InitConfig together with the credentials, mode and listener. The map holds
 * speaker, volume, speed and pitch, plus the offline model paths when the asset copy succeeds.
 * MySyntherizer is then created from that config, once. speak, pause, resume and stop pass through
 * to the engine only when it exists, and release discards it. Call setSpeechFinishInterface before
 * initEncode, because the listener is only read while the config is built.
 */
package com.calrolix.android.vetdrug.util.control;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.apkfuns.logutils.LogUtils;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.calrolix.android.vetdrug.util.control.listener.UiMessageListener;
import com.calrolix.android.vetdrug.util.control.util.OfflineResource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class BaiduEncodeVoice {
    String AppId = "YOUR_APP_ID";
    String AppKey = "YOUR_APP_KEY";
    String AppSecret = "YOUR_APP_SECRET";

    protected Handler mainHandler;
    private SpeechSynthesizerListener speechFinishInterface;

    private static BaiduEncodeVoice instance;

    private Context mContext;
    protected TtsMode ttsMode = TtsMode.MIX;
    protected String offlineVoice = "F";

    /**
     * Stores the application context, because the instance lives in a static field and must not
     * keep an Activity alive.
     */
    public BaiduEncodeVoice(Context context, Handler handler) {
        super();
        mContext = context.getApplicationContext();
        mainHandler = handler;
    }

    public void setSpeechFinishInterface(SpeechSynthesizerListener speechFinishInterface) {
        this.speechFinishInterface = speechFinishInterface;
    }

    // 传参获取
    public static BaiduEncodeVoice getInstance(Context context, Handler handler) {
        // The class lock makes racing first calls create a single instance; later calls return it
        // and do not use their arguments.
        synchronized (BaiduEncodeVoice.class) {
            if (instance == null) {
                instance = new BaiduEncodeVoice(context, handler);
            }
        }
        return instance;
    }

    /**
     * 初始化语音合成
     */
    public void initEncode() {
        // Any setup exception is printed and swallowed, so synthesizer can stay null and the
        // playback methods then do nothing.
        try {
            initEncodeVoice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 语音合成真正调用初始化的地方
     */
    private void initEncodeVoice() {
        // 初始化的监听器
        new UiMessageListener(mainHandler);
        Map<String, String> params = getParams();
        // appId appKey secretKey 网站上您申请的应用获取。
        final InitConfig initConfig = new InitConfig(AppId, AppKey, AppSecret, ttsMode, params, speechFinishInterface);

        // The engine is built only once, so a second initEncode before release keeps the earlier
        // config.
        if (synthesizer == null) {
            synthesizer = new MySyntherizer(mContext, initConfig, mainHandler);
        }
        System.out.println();
    }

    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        // 以下参数均为选填
        // 设置在线发声音人： 0 普通女声（默认） 1 普通男声 2 特别男声 3 情感男声<度逍遥> 4 情感儿童声<度丫丫>
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
        // 设置合成的音量，0-9 ，默认 5
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 设置合成的语速，0-9 ，默认 5
        params.put(SpeechSynthesizer.PARAM_SPEED, "6");
        // 设置合成的语调，0-9 ，默认 5
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        // 离线资源文件， 从assets目录中复制到临时目录
        OfflineResource offlineResource = createOfflineResource(offlineVoice);
        // 声学模型文件路径 (离线引擎使用), 复制失败时不设置
        if (offlineResource != null) {
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextFilename());
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getModelFilename());
        }
        return params;
    }

    /**
     * Returns null instead of throwing when copying the assets raises an IOException.
     */
    protected OfflineResource createOfflineResource(String voiceType) {
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(mContext, voiceType);
        } catch (IOException e) {
            // IO 错误自行处理
            e.printStackTrace();
            Log.e("", "\u3010error\u3011:copy files from assets failed." + e.getMessage());
        }
        return offlineResource;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (synthesizer != null) {
            synthesizer.release();
        }
        // Clearing the field makes speak and the other controls no-ops until initEncode builds a
        // new engine.
        synthesizer = null;
        LogUtils.e("释放资源成功");
    }

    public void speak(String text) {
        // Null or empty text is dropped, and the engine's inner synthesizer must also exist.
        if (!TextUtils.isEmpty(text) && synthesizer != null && synthesizer.mSpeechSynthesizer != null) {
            synthesizer.speak(text);
        }
    }


    /**
     * 暂停播放。仅调用speak后生效
     */
    public void pause() {
        if (synthesizer != null) {
            synthesizer.pause();
        }
    }

    /**
     * 继续播放。仅调用speak后生效，调用pause生效
     */
    public void resume() {
        if (synthesizer != null) {
            synthesizer.resume();
        }
    }

    /**
     * 停止合成引擎。即停止播放，合成
     */
    public void stop() {
        if (synthesizer != null) {
            synthesizer.stop();
        }
    }

    /**
     * Null until initEncode succeeds and again after release; each control method checks it.
     */
    protected MySyntherizer synthesizer;


}
