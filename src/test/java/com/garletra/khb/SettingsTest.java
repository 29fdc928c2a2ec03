/*
 * Checks the settings screen's two gain sliders. Their values are shown with one decimal, and
 * changes go at once into SipClient's static playbackGain and micGain. The values are kept when
 * the screen is opened again, and the reset button restores 2.0 and 1.4.
 */
package com.garletra.khb;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.android.material.slider.Slider;

import org.junit.Test;

/** Job 20: settings (customer and microphone gain sliders, saved and applied to the SIP client). */
public class SettingsTest extends AppTestBase {

    /** A finger's tap on the slider at this share of its width. */
    private static void tap(Slider slider, float share) {
        // Both events share the same down time; the up follows 50 ms later at the same point, with
        // no move in between.
        long now = SystemClock.uptimeMillis();
        // Subtracting 1 keeps share 1 on the last pixel inside the view: on a 200-pixel-wide
        // slider x becomes 199 rather than 200.
        float x = share * (slider.getWidth() - 1);
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void gainsMovedBySliderAreShownSavedAndAppliedUntilReset() {
        TaskListActivity tasks = loginThroughScreen("agent01", "pass1234");
        tasks.findViewById(R.id.drawerSettings).performClick();
        SettingsActivity settings = follow(SettingsActivity.class);
        assertEquals("2.0 倍", text(settings, R.id.customerGainValue));
        assertEquals("1.4 倍", text(settings, R.id.micGainValue));

        // Tapping the far ends selects each slider's bounds, shown here as 4.0 for customer gain
        // and 0.5 for microphone gain.
        tap(view(settings, R.id.customerGain), 1f);
        tap(view(settings, R.id.micGain), 0f);
        assertEquals("4.0 倍", text(settings, R.id.customerGainValue));
        assertEquals("0.5 倍", text(settings, R.id.micGainValue));
        assertEquals(4.0f, SipClient.playbackGain, 0.001f);
        assertEquals(0.5f, SipClient.micGain, 0.001f);

        tasks.findViewById(R.id.drawerSettings).performClick();
        SettingsActivity again = follow(SettingsActivity.class);
        assertEquals("4.0 倍", text(again, R.id.customerGainValue));
        assertEquals("0.5 倍", text(again, R.id.micGainValue));

        again.findViewById(R.id.resetGains).performClick();
        assertEquals("2.0 倍", text(again, R.id.customerGainValue));
        assertEquals("1.4 倍", text(again, R.id.micGainValue));
        assertEquals(2.0f, SipClient.playbackGain, 0.001f);
        assertEquals(1.4f, SipClient.micGain, 0.001f);
    }
}
