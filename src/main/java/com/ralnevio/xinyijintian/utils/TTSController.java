/*
 * Speaks navigation prompts through the iFlytek cloud speech synthesizer. A single shared
 * controller keeps the first Context it receives. init registers the app with SpeechUtility,
 * creates the synthesizer and sets its voice and audio parameters, and only after that do speak,
 * stop and release act. As an AMapNaviListener it reacts to one event, onGetNavigationText, by
 * speaking the text. release destroys the synthesizer and clears the shared instance, so the next
 * user must call getInstance and init again.
 */
package com.ralnevio.xinyijintian.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.NaviStaticInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 语音合成播报管理类，单例模式
 */
public class TTSController implements AMapNaviListener {

    /**
     * Holds the Context from the first getInstance call for as long as this controller lives.
     */
    private Context context;
    /**
     * Null until init() runs. speak, stop and release do nothing before that.
     */
    private SpeechSynthesizer synthesizer;

    private static TTSController instance;

    private TTSController(Context context) {

        this.context = context;
    }

    /**
     * Not synchronized. Once an instance exists, the context argument is ignored.
     */
    public static TTSController getInstance(Context context) {

        if (instance == null) {

            instance = new TTSController(context);
        }

        return instance;
    }

    /**
     * 语音合成初始化监听器
     */
    private InitListener initListener = new InitListener() {
        // Only failure is shown to the user: any code other than ErrorCode.SUCCESS produces a
        // short toast with that code, and every code is logged under TTS_TAG.
        @Override
        public void onInit(int code) {
            Log.d("TTS_TAG", "InitListener init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                Toast.makeText(context,"初始化失败,错误码："+code, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 配置语音合成参数
     */
    private void configureParameters() {

        // 清空参数
        synthesizer.setParameter(SpeechConstant.PARAMS, null);
        // 设置使用云端引擎
        synthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        // 设置发音人
        synthesizer.setParameter(SpeechConstant.VOICE_NAME,"xiaoyan");
        // 设置合成语速
        synthesizer.setParameter(SpeechConstant.SPEED, "50");
        // 设置合成音调
        synthesizer.setParameter(SpeechConstant.PITCH, "50");
        // 设置合成音量
        synthesizer.setParameter(SpeechConstant.VOLUME, "50");
        // 设置播放器音频流类型
        synthesizer.setParameter(SpeechConstant.STREAM_TYPE, "3");
        // 设置播放合成音频打断音乐播放
        synthesizer.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
        // 设置音频保存格式和路径
        synthesizer.setParameter(SpeechConstant.AUDIO_FORMAT,"wav");
        synthesizer.setParameter(SpeechConstant.TTS_AUDIO_PATH, Environment.getExternalStorageDirectory()+"/msc/tts.wav");
    }

    /**
     * Order matters here. SpeechUtility is created with the app id before createSynthesizer runs.
     * configureParameters comes after, because it dereferences synthesizer on every line.
     */
    public void init() {

        //认证
        SpeechUtility.createUtility(context,"appid=YOUR_IFLYTEK_APP_ID");
        // 初始化合成对象
        synthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
        // 配置语音合成参数
        configureParameters();
    }

    /**
     * Does nothing before init. Each call passes a new listener whose callbacks are all empty, so
     * completion and errors are neither reported nor acted on.
     */
    public void speak(String text) {

        if (synthesizer != null) {
            synthesizer.startSpeaking(text, new SynthesizerListener() {
                @Override
                public void onSpeakBegin() {

                }

                @Override
                public void onSpeakPaused() {

                }

                @Override
                public void onSpeakResumed() {

                }

                @Override
                public void onSpeakProgress(int i, int i1, int i2) {

                }

                @Override
                public void onCompleted(SpeechError speechError) {

                }

                @Override
                public void onBufferProgress(int i, int i1, int i2, String s) {

                }

                @Override
                public void onEvent(int i, int i1, int i2, Bundle bundle) {

                }
            });
        }

    }

    /**
     * Halts the current speech but keeps the synthesizer, so speak works again without another
     * init.
     */
    public void stop() {

        if (synthesizer != null) {
            synthesizer.stopSpeaking();
        }
    }

    /**
     * Clears the singleton only when a synthesizer existed. The next getInstance then builds a
     * fresh controller that needs init again. Before init, release leaves the instance in place.
     */
    public void release() {

        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
            instance = null;
        }
    }

    /**
     * From here on, only onGetNavigationText does anything. The other overrides are empty bodies
     * that the AMapNaviListener interface requires.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    /**
     * Each prompt text from navigation goes straight to speak, so prompts stay silent until init
     * has run.
     */
    @Override
    public void onGetNavigationText(int i, String text) {

        speak(text);
    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    /**
     * The three arrival overloads, taking NaviStaticInfo, AMapNaviStaticInfo or nothing, all do
     * nothing, so arriving does not stop speech.
     */
    @Override
    public void onArriveDestination(NaviStaticInfo naviStaticInfo) {

    }

    @Override
    public void onArriveDestination(AMapNaviStaticInfo aMapNaviStaticInfo) {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onCalculateRouteSuccess() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] ints) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    /**
     * The three traffic-facility overloads, for a single AMapNaviTrafficFacilityInfo, a
     * TrafficFacilityInfo or an array, are all empty.
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    /**
     * Ending emulated navigation leaves the synthesizer running; callers must call stop or release
     * themselves.
     */
    @Override
    public void onEndEmulatorNavi() {

    }
}
