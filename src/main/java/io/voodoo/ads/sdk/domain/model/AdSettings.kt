/*
 * Holds the SDK's runtime settings. Most of them are read from SettingsPrefs at construction.
 * applyResponse then overwrites them all from a SyncData and saves that response through
 * settingPrefs. Private setters make applyResponse the only way to change these fields later;
 * advertisingInfo is the one field outside that rule.
 */
package io.voodoo.ads.sdk.domain.model

import io.voodoo.ads.sdk.logging.LogLevel
import io.voodoo.ads.sdk.service.reporter.DefaultSdkManager
import io.voodoo.ads.sdk.service.reporter.PrefsStore
import io.voodoo.ads.sdk.service.reporter.SettingsPrefs

class AdSettings(private val settingPrefs: SettingsPrefs = PrefsStore.Factory.getInstance().getSettingsPrefs()) {
    /**
     * Not read from prefs, so each new instance starts enabled until a response sets it from
     * isActive.
     */
    var isEnabled: Boolean = true
        private set
    var recallTimeMillis: Long = settingPrefs.getRecallTimeMillis()
        private set
    var assetTTLMillis: Long = settingPrefs.getAssetTTLMillis()
        private set
    var engineTimeoutMillis: Long = settingPrefs.getEngineTimeoutMillis()
        private set
    var trackerTTLMillis: Long = settingPrefs.getTrackerTTLMillis()
        private set
    /**
     * Also not read from prefs, so isCurrentVersion is true until applyResponse stores a different
     * latestSDKVersion.
     */
    var version: String = DefaultSdkManager.SDK_VERSION
        private set
    var logLevel: LogLevel = settingPrefs.getLogLevel()
        private set
    var isResponseReceived: Boolean = settingPrefs.isSynced()
        private set

    var advertisingInfo: AdvertisingInfo? = null

    fun applyResponse(response: SyncData) {
        isEnabled = response.isActive
        recallTimeMillis = response.recallTimeMillis
        assetTTLMillis = response.assetTTLMillis
        trackerTTLMillis = response.trackerTTLMillis
        engineTimeoutMillis = response.engineTimeoutMillis
        version = response.latestSDKVersion
        logLevel = response.logLevel
        isResponseReceived = true

        // Save in preferences
        settingPrefs.save(response)
    }

    /**
     * Check if the SDK has the last version
     *
     * @return True if it is the last version, else false.
     */
    fun isCurrentVersion(): Boolean {
        return version == DefaultSdkManager.SDK_VERSION
    }
}
