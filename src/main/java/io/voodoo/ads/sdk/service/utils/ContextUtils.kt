/*
 * Provides extension helpers that read device and app facts (network state, permissions,
 * orientation, locale, app label, manifest metadata) and open links. openLink sends store links to
 * openPlayStore, and both launch through startActivityNewTask, which adds task flags before
 * starting the activity. The network helpers call hasPermission first, so a missing permission
 * gives a default value instead of an exception. The only shared state is the read-only table of
 * network type names.
 */
@file:JvmName("ContextUtils")
@file:Suppress("unused")

package io.voodoo.ads.sdk.service.utils

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import io.voodoo.ads.sdk.logging.AdsLogger
import java.util.Locale

/**
 * Runs block only when both values are non-null. A null result means either an argument was null
 * or the block returned null, and the caller cannot tell which.
 */
fun <T1, T2, R> ifBothNotNull(value1: T1?, value2: T2?, block: (value1: T1, value2: T2) -> R): R? {
    return if(value1 != null && value2 != null) block(value1, value2)
    else null
}

@Suppress("DEPRECATION")
fun Activity.hideSystemUi() {
    val decorView = window.decorView
    // The layout flags let content draw behind the hidden bars. IMMERSIVE keeps the bars hidden
    // during interaction until the user swipes from an edge.
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE
}


fun Context.startActivityNewTask(intent: Intent) {
    // Changes the caller's intent in place. NEW_TASK lets this run from a non-Activity context
    // such as the application context.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

    startActivity(intent)
}

/**
 * Only Exception is caught, so Errors still propagate. Caught failures are logged under tag and
 * not rethrown.
 */
fun runSafely(tag: String, block: () -> Unit) {
    try{
        block()
    }catch (ex: Exception){
        AdsLogger.logError(tag, ex)
    }
}


fun Context.isNetworkConnected(): Boolean {
    var connected = false
    // Without the permission the system is never queried and the result stays false.
    if (hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
        connected = (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            ?.activeNetworkInfo?.isConnected ?: false
    }
    return connected
}

fun Context.hasPermission(permission: String): Boolean {
    // A blank name returns false without asking the system.
    return if (permission.isBlank()) false
    else checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

fun Context.getOrientation(): Int {
    return resources.configuration.orientation
}

fun Context.getMetaDataValue(metaData: String): String {
    try {
        val ai = packageManager?.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        val value: String? = ai?.metaData?.get(metaData)?.toString()
        // This throw is caught by the handler below and wrapped again, so every failure reaches
        // the caller as a RuntimeException with its cause attached.
        if (value.isNullOrBlank()) {
            throw RuntimeException("Missing required VoodooAdsPublisherId")
        }
        return value
    } catch (ex: Exception) {
        throw RuntimeException("Missing required VoodooAdsPublisherId", ex)
    }

}

fun Context.getOrientationName(): String {
    return if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) "Landscape" else "Portrait"
}

fun Context.openLink(link: String) {
    val uri = Uri.parse(link)
    val appId = uri.getQueryParameter("id")
    if (appId != null && (uri.host == "play.google.com" || uri.host == "market.android.com" || uri.scheme == "market")) {
        openPlayStore(appId)
        return
    }

    startActivityNewTask(Intent(Intent.ACTION_VIEW, uri))

}

fun Context.getLocale(): Locale? {
    val locale: Locale?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        @Suppress("DEPRECATION")
        locale = resources.configuration.locales[0]
    }else{
        @Suppress("DEPRECATION")
        locale = resources.configuration.locale
    }
    return locale
}



fun Context.openPlayStore(appId: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId"))
    var found = false
    // If the store app is among the matching handlers, the intent is pinned to it.
    for (info in packageManager.queryIntentActivities(intent, 0)) {
        if (info.activityInfo.applicationInfo.packageName == "com.android.vending") {
            intent.component = ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name)
            found = true
            break
        }
    }

    if (!found) {
        // If the store app is not found, the same intent is pointed at the web page so another
        // handler, such as a browser, can open it.
        val uri = Uri.parse("https://play.google.com/store/apps/details?id=$appId")
        intent.data = uri
    }

    startActivityNewTask(intent)
}

fun Context.getAppName(): String {
    val stringId = applicationInfo.labelRes

    // When labelRes is 0 there is no label resource to read. An empty label string also falls back
    // to the package name.
    return if (stringId == 0) {
        packageName
    } else {
        if (getString(stringId).isNotEmpty()) getString(stringId)
        else packageName
    }
}

/**
 * Names of [TelephonyManager]'s network types, indexed by type code.
 */
private val networkTypeNames = arrayOf(
    "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA", "HSUPA", "HSPA",
    "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"
)

fun Context.getNetworkTypeName(): String {
    return try {
        if (hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (cm != null) {
                val ni = cm.activeNetworkInfo
                if (ni != null) {
                    val name: String? = ni.typeName
                    if (!name.isNullOrBlank()) {
                        // Wi-Fi is reported by its type name. Any other connection is reported by
                        // the telephony network type.
                        if (name == "WIFI") {
                            return name
                        } else {
                            //get the different network types
                            val tm = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                            // The type code indexes networkTypeNames, so 13 gives "LTE". Codes
                            // past the end of the table fall through to "UNKNOWN".
                            if (tm != null && tm.networkType < networkTypeNames.size) {
                                return networkTypeNames[tm.networkType]
                            }
                        }
                    }
                }
            }

            networkTypeNames[0]
        } else {
            networkTypeNames[0]
        }
    } catch (ex: Exception) {
        // Any exception from the system queries also gives "UNKNOWN".
        networkTypeNames[0]
    }

}
