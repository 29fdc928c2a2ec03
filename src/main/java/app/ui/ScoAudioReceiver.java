/*
 * Broadcast receiver for Bluetooth SCO audio state updates. On a connected state it posts a
 * SipTask with role 1 to SipClient.main, so that work runs there instead of in onReceive.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.garletra.khb.SipClient;

import kotlin.jvm.internal.Intrinsics;

public final class ScoAudioReceiver extends BroadcastReceiver {
   public void onReceive(Context context, Intent intent) {
      // React only once the Bluetooth SCO audio link is connected.
      if (!Intrinsics.areEqual(intent.getAction(), "android.media.ACTION_SCO_AUDIO_STATE_UPDATED")
         || intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1) != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
         return;
      }
      SipClient.main.post(new SipTask(1));
   }
}
