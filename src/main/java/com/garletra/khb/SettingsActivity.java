/*
 * Lets the user adjust two audio gains, "customer" and "mic", loaded from AudioGainPrefs with
 * defaults 2.0 and 1.4. The sliders work in tenths, so each stored gain is multiplied by 10 and
 * rounded. One VolumeSliderListener handles changes from both sliders and both value labels, and
 * the reset button is wired to a MultiActionClickListener that holds both sliders.
 */
package com.garletra.khb;

import android.os.Bundle;
import android.widget.TextView;

import app.support.AudioGainPrefs;
import app.support.PaddingUtils;

import app.ui.MultiActionClickListener;
import app.ui.VolumeSliderListener;
import app.ui.BaseActivity;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.slider.Slider;

import kotlin.math.MathKt;

public final class SettingsActivity extends BaseActivity {

    /**
     * Takes a slider value in tenths and prints it with one decimal and a unit suffix; for
     * example, 14 becomes "1.4" followed by the suffix.
     */
    public static String formatGain(float gain) {
        return String.format("%.1f \u500d", (gain / 10f));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        PaddingUtils.applySideAndTopPadding(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        PaddingUtils.applySideAndBottomPadding(findViewById(R.id.contentScroll), true);
        Slider customerGain = findViewById(R.id.customerGain);
        Slider micGain = findViewById(R.id.micGain);
        TextView customerValue = findViewById(R.id.customerGainValue);
        TextView micValue = findViewById(R.id.micGainValue);
        // Scales the stored gain to slider units; for example, the default 2f becomes 20.
        customerGain.setValue(MathKt.roundToInt(AudioGainPrefs.getAudioGain(this, "customer", 2f) * 10f));
        micGain.setValue(MathKt.roundToInt(AudioGainPrefs.getAudioGain(this, "mic", 1.4f) * 10f));
        customerValue.setText(formatGain(customerGain.getValue()));
        micValue.setText(formatGain(micGain.getValue()));
        VolumeSliderListener updateLabels = new VolumeSliderListener(customerValue, this, customerGain, micValue, micGain);
        customerGain.addOnChangeListener(updateLabels);
        micGain.addOnChangeListener(updateLabels);
        findViewById(R.id.resetGains).setOnClickListener(new MultiActionClickListener(customerGain, this, micGain, 1));
    }
}
