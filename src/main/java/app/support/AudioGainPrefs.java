/*
 * Stores the customer and mic audio gains in the private audio_gain preferences and pushes them to
 * SipClient.
 */
package app.support;

import android.content.Context;

import com.garletra.khb.SipClient;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public abstract class AudioGainPrefs {
	public static void setAudioGains(Context context, float customerGain, float micGain) {
		context.getApplicationContext().getSharedPreferences("audio_gain", Context.MODE_PRIVATE)
			.edit()
			.putFloat("customer", RangesKt.coerceIn(customerGain, 0.5f, 4.0f))
			.putFloat("mic", RangesKt.coerceIn(micGain, 0.5f, 4.0f))
			.apply();
		// Reads the gains back through getAudioGain instead of using the arguments, so SipClient
		// receives the clamped values snapped to 0.1 steps. The defaults apply only when a key is
		// absent.
		SipClient.INSTANCE.applyAudioGains(getAudioGain(context, "customer", 2.0f), getAudioGain(context, "mic", 1.4f));
	}

	public static float getAudioGain(Context context, String key, float defaultGain) {
		// Clamps to 0.5..4.0, then snaps to a 0.1 grid above 0.5. For example, 1.37 gives 0.87/0.1
		// = 8.7, which rounds to 9, and 9*0.1+0.5 is about 1.4. The step index is capped at 35,
		// which is 4.0.
		return (RangesKt.coerceIn(MathKt.roundToInt((RangesKt.coerceIn(context.getApplicationContext().getSharedPreferences("audio_gain", Context.MODE_PRIVATE).getFloat(key, defaultGain), 0.5f, 4.0f) - 0.5f) / 0.1f), 0, MathKt.roundToInt(35.0f)) * 0.1f) + 0.5f;
	}
}
