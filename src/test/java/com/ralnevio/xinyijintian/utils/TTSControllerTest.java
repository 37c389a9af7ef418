/*
 * Checks that TTSController, after init, speaks navigation text through SpeechSynthesizer to
 * Android's TextToSpeech, which Robolectric shadows, and that stop and release reach that engine.
 */
package com.ralnevio.xinyijintian.utils;

import static com.ralnevio.xinyijintian.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TTSControllerTest {

    @Test
    public void navigationTextIsSpokenUntilReleased() {
        TTSController controller = TTSController.getInstance(app());
        controller.init();
        controller.onGetNavigationText(1, "前方路口左转");
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("前方路口左转", speech.getLastSpokenText());
        controller.stop();
        assertTrue(speech.isStopped());
        controller.release();
        assertTrue(speech.isShutdown());
        // release drops the shared instance, so a later getInstance builds a new controller.
        assertNotSame(controller, TTSController.getInstance(app()));
    }
}
