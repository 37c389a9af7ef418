/*
 * Stand-in for the iFlytek speech SDK (not served by any registry): the synthesizer, handing the work on to Android's
 * TextToSpeech. Speed and pitch (50 the normal) and volume (0 to 100) are applied; the other
 * parameters are kept.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

    private final Map<String, String> parameters = new HashMap<String, String>();
    private final TextToSpeech textToSpeech;
    private SynthesizerListener listener;
    private int utterances;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                initListener.onInit(status == TextToSpeech.SUCCESS ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL);
            }
        });
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                listener.onSpeakBegin();
            }

            @Override
            public void onDone(String utteranceId) {
                listener.onCompleted(null);
            }

            @Override
            public void onError(String utteranceId) {
                // Any TextToSpeech error is reported as ERROR_ENGINE_INIT_FAIL in this stub,
                // whereas the iFlytek synthesizer reports the code of the actual failure.
                listener.onCompleted(new SpeechError(ErrorCode.ERROR_ENGINE_INIT_FAIL));
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        return new SpeechSynthesizer(context, initListener);
    }

    /**
     * Sets one parameter; PARAMS with null clears them all.
     */
    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            parameters.clear();
            return true;
        }
        if (SpeechConstant.SPEED.equals(key)) {
            textToSpeech.setSpeechRate(Integer.parseInt(value) / 50f);
        } else if (SpeechConstant.PITCH.equals(key)) {
            textToSpeech.setPitch(Integer.parseInt(value) / 50f);
        }
        parameters.put(key, value);
        return true;
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        this.listener = listener;
        Bundle params = new Bundle();
        String volume = parameters.get(SpeechConstant.VOLUME);
        if (volume != null) {
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Integer.parseInt(volume) / 100f);
        }
        int result = textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, params, "tts" + (++utterances));
        return result == TextToSpeech.SUCCESS ? ErrorCode.SUCCESS : ErrorCode.ERROR_ENGINE_INIT_FAIL;
    }

    public void stopSpeaking() {
        textToSpeech.stop();
    }

    public boolean destroy() {
        textToSpeech.shutdown();
        return true;
    }
}
