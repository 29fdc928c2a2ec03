package app.ui;

import android.widget.TextView;

import app.support.AudioGainPrefs;
import com.garletra.khb.SettingsActivity;
import com.google.android.material.slider.Slider;

public final class VolumeSliderListener implements Slider.OnChangeListener {
    public final SettingsActivity activity;
    public final TextView firstLabel;
    public final Slider firstSlider;
    public final TextView secondLabel;
    public final Slider secondSlider;

    public VolumeSliderListener(TextView textView, SettingsActivity settingsActivity, Slider slider, TextView textView2, Slider slider2) {
        this.firstLabel = textView;
        this.activity = settingsActivity;
        this.firstSlider = slider;
        this.secondLabel = textView2;
        this.secondSlider = slider2;
    }

    /**
     * The labels refresh on every change, including changes made in code. Gains are saved only for
     * changes made by the user.
     */
    @Override
    public final void onValueChange(Slider sliderEvent, float newValue, boolean fromUser) {
        String strFormatGain = SettingsActivity.formatGain(this.firstSlider.getValue());
        this.firstLabel.setText(strFormatGain);
        String strFormatGain2 = SettingsActivity.formatGain(this.secondSlider.getValue());
        this.secondLabel.setText(strFormatGain2);
        if (fromUser) {
            // slider values are stored in tenths
            float value = this.firstSlider.getValue() / 10.0f;
            float value2 = this.secondSlider.getValue() / 10.0f;
            // Both gains are saved together. For example, sliders at 15 and 8 store 1.5 and 0.8.
            AudioGainPrefs.setAudioGains(this.activity, value, value2);
        }
    }
}
