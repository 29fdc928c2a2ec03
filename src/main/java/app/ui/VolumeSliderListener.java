/*
 * Refreshes the labels of the settings screen's two gain sliders and saves both gains. Any change
 * redraws both labels from the sliders' current values. Only changes made by the user save both
 * gains through AudioGainPrefs, so programmatic setValue calls update the labels without writing.
 */
package app.ui;

import android.widget.TextView;

import app.support.AudioGainPrefs;
import com.garletra.khb.SettingsActivity;
import com.google.android.material.slider.Slider;

public final class VolumeSliderListener implements Slider.OnChangeListener {
    public final SettingsActivity activity;
    public final TextView customerLabel;
    public final Slider customerSlider;
    public final TextView micLabel;
    public final Slider micSlider;

    public VolumeSliderListener(TextView customerLabel, SettingsActivity activity, Slider customerSlider, TextView micLabel, Slider micSlider) {
        this.customerLabel = customerLabel;
        this.activity = activity;
        this.customerSlider = customerSlider;
        this.micLabel = micLabel;
        this.micSlider = micSlider;
    }

    @Override
    public final void onValueChange(Slider sliderEvent, float newValue, boolean fromUser) {
        // Both labels are redrawn whichever slider fired, so one listener instance can serve both
        // sliders.
        String customerText = SettingsActivity.formatGain(this.customerSlider.getValue());
        this.customerLabel.setText(customerText);
        String micText = SettingsActivity.formatGain(this.micSlider.getValue());
        this.micLabel.setText(micText);
        if (fromUser) {
            // slider values are stored in tenths
            float customerGain = this.customerSlider.getValue() / 10.0f;
            float micGain = this.micSlider.getValue() / 10.0f;
            // Both gains are always written together. For example, slider values 15 and 8 are
            // stored as 1.5 and 0.8.
            AudioGainPrefs.setAudioGains(this.activity, customerGain, micGain);
        }
    }
}
