/*
 * Broadcast receiver that makes DeviceStateGuard re-evaluate device state with the application
 * context whenever any broadcast reaches it.
 */
package com.example.riderone.device

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DeviceStateAlertReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        // Re-evaluate the device state whenever this broadcast arrives.
        DeviceStateGuard.refresh(context.applicationContext)
    }

    companion object {
        const val ACTION_RESTORE = "com.example.riderone.device.RESTORE_DEVICE_STATE_ALERT"
    }
}
