/*
 * Asks SipClient to re-pick its audio route whenever any audio device is added or removed, without
 * looking at which devices changed.
 */
package app.ui

import android.media.AudioDeviceCallback
import android.media.AudioDeviceInfo
import com.garletra.khb.SipClient

class AudioRouteCallback : AudioDeviceCallback() {
    override fun onAudioDevicesAdded(devices: Array<out AudioDeviceInfo>) {
        SipClient.updateRoute()
    }

    override fun onAudioDevicesRemoved(devices: Array<out AudioDeviceInfo>) {
        SipClient.updateRoute()
    }
}
