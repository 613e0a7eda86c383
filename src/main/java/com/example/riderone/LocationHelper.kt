/*
 * Gathers device facts for the rider app: whether a mock-location app is allowed or the newest fix
 * is mocked, whether the build looks like an emulator, the app version, the battery level, and a
 * location with its street address. getLastLocation is the shared base, since
 * isLocationActuallyMocked and getLocationForPunchIn both start from it. The location calls return
 * null rather than ask for permission when neither fine nor coarse location is granted.
 * getLocationForPunchIn opens a live listener only when no cached fix exists, and
 * getAddressFromLatLon turns coordinates into one line of text off the main thread.
 */
package com.example.riderone

import android.Manifest
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.Looper
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object LocationHelper {

    data class AppVersionInfo(val versionName: String, val versionCode: Int, val appKey: String)

    // Same bound as LocationManager.getCurrentLocation.
    private const val FRESH_FIX_TIMEOUT_MS = 30_000L

    /** True when an installed app is allowed to act as the mock location provider. */
    fun isMockLocationAppEnabled(context: Context): Boolean {
        val appOps = context.getSystemService(AppOpsManager::class.java) ?: return false
        return runCatching {
            @Suppress("DEPRECATION")
            context.packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS).any { pkg ->
                val uid = pkg.applicationInfo?.uid ?: return@any false
                // A package counts only if it both requests the mock-location permission and has
                // the mock-location op set to MODE_ALLOWED for its uid, so requesting the
                // permission alone is not enough.
                pkg.requestedPermissions?.contains("android.permission.ACCESS_MOCK_LOCATION") == true &&
                    appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, uid, pkg.packageName) ==
                    AppOpsManager.MODE_ALLOWED
            }
        }.getOrDefault(false)
    }

    /** True when the newest known fix came from a mock provider. */
    fun isLocationActuallyMocked(context: Context): Boolean =
        getLastLocation(context)?.let(::isMockLocation) ?: false

    fun isEmulator(): Boolean =
        Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" || Build.PRODUCT.contains("sdk_gphone")

    /** Newest last-known fix over the GPS, network, fused and passive providers; null without permission. */
    fun getLastLocation(context: Context): Location? {
        if (!hasLocationPermission(context)) return null
        val lm = context.getSystemService(LocationManager::class.java) ?: return null
        val providers = buildList {
            add(LocationManager.GPS_PROVIDER)
            add(LocationManager.NETWORK_PROVIDER)
            if (Build.VERSION.SDK_INT >= 31) add(LocationManager.FUSED_PROVIDER)
            add(LocationManager.PASSIVE_PROVIDER)
        }
        // Providers that throw or hold no fix drop out, and the fix with the largest
        // elapsedRealtimeNanos wins; for example, GPS at 100 s since boot and network at 140 s
        // gives the network fix, and no fixes at all gives null.
        return providers
            .mapNotNull { provider -> runCatching { lm.getLastKnownLocation(provider) }.getOrNull() }
            .maxByOrNull { it.elapsedRealtimeNanos }
    }

    fun isMockLocation(location: Location): Boolean =
        if (Build.VERSION.SDK_INT >= 31) location.isMock else @Suppress("DEPRECATION") location.isFromMockProvider

    fun getAppVersionInfo(context: Context, appKey: String): AppVersionInfo {
        val info = runCatching { context.packageManager.getPackageInfo(context.packageName, 0) }.getOrNull()
        return AppVersionInfo(
            versionName = info?.versionName ?: BuildConfig.VERSION_NAME,
            versionCode = info?.longVersionCode?.toInt() ?: BuildConfig.VERSION_CODE,
            appKey = appKey
        )
    }

    /** Battery charge in percent; -1 when unknown. */
    fun getBatteryLevel(context: Context): Int =
        context.getSystemService(BatteryManager::class.java)
            ?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)?.takeIf { it in 0..100 } ?: -1

    /** The last known fix, else one fresh fix (waited for up to 30 s). */
    suspend fun getLocationForPunchIn(context: Context): Location? {
        // A cached fix of any age is returned at once, so a fresh request is made only when every
        // provider has none.
        getLastLocation(context)?.let { return it }
        // getLastLocation also returns null without permission, so this check tells that case
        // apart and stops before a listener is registered.
        if (!hasLocationPermission(context)) return null
        val lm = context.getSystemService(LocationManager::class.java) ?: return null
        // GPS is preferred; network is used only when GPS is off, and with neither enabled there
        // is nothing to wait for.
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { runCatching { lm.isProviderEnabled(it) }.getOrDefault(false) } ?: return null
        // If no fix arrives within 30 s, the timeout cancels the wait, which removes the listener
        // and yields null.
        return withTimeoutOrNull(FRESH_FIX_TIMEOUT_MS) {
            suspendCancellableCoroutine<Location?> { cont ->
                val listener = object : LocationListener {
                    override fun onLocationChanged(location: Location) {
                        lm.removeUpdates(this)
                        // isActive keeps a late fix from resuming a wait that a timeout or
                        // cancellation has already ended.
                        if (cont.isActive) cont.resume(location)
                    }
                }
                try {
                    lm.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
                } catch (e: SecurityException) {
                    // A permission lost between the check and the request ends the wait with null
                    // instead of throwing.
                    cont.resume(null)
                }
                // Also stops updates when a caller is cancelled before any fix arrives.
                cont.invokeOnCancellation { lm.removeUpdates(listener) }
            }
        }
    }

    /** First address line for the coordinates; "lat, lon" when no address is found. */
    suspend fun getAddressFromLatLon(context: Context, lat: Double?, lon: Double?): String {
        if (lat == null || lon == null) return ""
        // The Geocoder lookup blocks, so it runs on the IO dispatcher, and any exception becomes
        // null.
        val address = withContext(Dispatchers.IO) {
            runCatching {
                @Suppress("DEPRECATION")
                Geocoder(context, Locale.getDefault()).getFromLocation(lat, lon, 1)
                    ?.firstOrNull()
                    ?.getAddressLine(0)
            }.getOrNull()
        }
        // The fallback uses six decimals and a dot whatever the locale, so 12.9716, 77.5946
        // becomes "12.971600, 77.594600".
        return if (address.isNullOrBlank()) String.format(Locale.US, "%.6f, %.6f", lat, lon) else address
    }

    private fun hasLocationPermission(context: Context): Boolean =
        context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
}
