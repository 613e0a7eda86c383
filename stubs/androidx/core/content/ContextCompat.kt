// Stand-in for androidx.core.content.ContextCompat (the AndroidX core AAR is not served): the
// members the app calls, on the platform APIs of Android 15.
package androidx.core.content

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import java.util.concurrent.Executor

object ContextCompat {
    const val RECEIVER_EXPORTED = Context.RECEIVER_EXPORTED
    const val RECEIVER_NOT_EXPORTED = Context.RECEIVER_NOT_EXPORTED

    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)

    @JvmStatic
    fun getMainExecutor(context: Context): Executor = context.mainExecutor

    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver?, filter: IntentFilter, flags: Int): Intent? =
        context.registerReceiver(receiver, filter, flags)
}
