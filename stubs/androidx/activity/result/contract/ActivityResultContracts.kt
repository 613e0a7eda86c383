// Stand-in for androidx.activity.result.contract: the contracts the app uses. A permission request
// is answered with the device's current grants (the device's `grant` command plays the user); each
// request and its answer are printed.
package androidx.activity.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

abstract class ActivityResultContract<I, O> {
    class SynchronousResult<T>(val value: T)

    abstract fun createIntent(context: Context, input: I): Intent
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
    open fun getSynchronousResult(context: Context, input: I): SynchronousResult<O>? = null
}

class ActivityResultContracts private constructor() {
    class RequestPermission : ActivityResultContract<String, Boolean>() {
        override fun createIntent(context: Context, input: String) = Intent("android.content.pm.action.REQUEST_PERMISSIONS")
        override fun parseResult(resultCode: Int, intent: Intent?) = resultCode == Activity.RESULT_OK
        /**
         * This answers at once even when the permission is not granted, while the real contract
         * does so only when it is granted and otherwise returns null so that a request dialog
         * opens.
         */
        override fun getSynchronousResult(context: Context, input: String) = SynchronousResult(answer(context, input))
    }

    class RequestMultiplePermissions : ActivityResultContract<Array<String>, Map<String, Boolean>>() {
        override fun createIntent(context: Context, input: Array<String>) = Intent("android.content.pm.action.REQUEST_PERMISSIONS")
        /**
         * This is always empty, unlike the real contract, which reads the grant results from the
         * intent.
         */
        override fun parseResult(resultCode: Int, intent: Intent?) = emptyMap<String, Boolean>()
        override fun getSynchronousResult(context: Context, input: Array<String>) =
            SynchronousResult(input.associateWith { answer(context, it) })
    }

    class StartActivityForResult : ActivityResultContract<Intent, ActivityResult>() {
        override fun createIntent(context: Context, input: Intent) = input
        override fun parseResult(resultCode: Int, intent: Intent?) = ActivityResult(resultCode, intent)
    }
}

private fun answer(context: Context, permission: String): Boolean =
    (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
        .also { println("[permission] $permission requested: ${if (it) "granted" else "denied"}") }

class ActivityResult(val resultCode: Int, val data: Intent?)
