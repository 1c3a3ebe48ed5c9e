/*
 * Reads and writes the SDK's preferences, all kept in one SharedPreferences file named
 * "va_settings". PrefsStore keeps generated per-device UUIDs there, and the SettingsPrefs it owns
 * keeps the values of the last sync answer. getOrCreateUuid is synchronized, so two first callers
 * cannot store different ids for one key; apply() writes in the background, but the new value can
 * be read at once. SettingsPrefs getters return fixed defaults until save() has run. A stored log
 * level name that matches no LogLevel falls back to WARNING.
 */
package io.voodoo.ads.sdk.service.reporter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import io.voodoo.ads.sdk.domain.model.SyncData
import io.voodoo.ads.sdk.logging.LogLevel
import io.voodoo.ads.sdk.service.config.SdkConfig
import java.util.UUID

private const val PREFS_NAME = "va_settings"

/**
 * The SDK's SharedPreferences: the synced settings and the device's generated identifiers.
 */
class PrefsStore private constructor(context: Context) {
    /**
     * The same file as SettingsPrefs, so UUID keys share one namespace with the setting keys.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val settingsPrefs = SettingsPrefs(context)

    fun getSettingsPrefs(): SettingsPrefs = settingsPrefs

    /** Returns the UUID kept under [key], storing a random one on first use. */
    @Synchronized
    fun getOrCreateUuid(key: String): String =
        prefs.getString(key, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }

    /**
     * getInstance is synchronized, so only one store is built; it needs SdkConfig to be set up
     * first.
     */
    companion object Factory {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: PrefsStore? = null

        /** The one store, built on the SDK's application context. */
        @JvmStatic
        @Synchronized
        fun getInstance(): PrefsStore =
            INSTANCE ?: PrefsStore(SdkConfig.getInstance().context).also { INSTANCE = it }
    }
}

/**
 * The settings of the last sync answer, with plain defaults before the first one.
 */
class SettingsPrefs(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Default of 60_000 ms, one minute.
     */
    fun getRecallTimeMillis(): Long = prefs.getLong(RECALL_TIME, 60_000L)

    /**
     * 24 × 60 × 60 × 1000 = 86_400_000 ms, one day; the Long literal makes the product a Long.
     */
    fun getAssetTTLMillis(): Long = prefs.getLong(ASSET_TTL, 24 * 60 * 60 * 1000L)

    fun getEngineTimeoutMillis(): Long = prefs.getLong(ENGINE_TIMEOUT, 10_000L)

    /**
     * 60 × 60 × 1000 = 3_600_000 ms, one hour.
     */
    fun getTrackerTTLMillis(): Long = prefs.getLong(TRACKER_TTL, 60 * 60 * 1000L)

    /** The log level, stored by name. */
    fun getLogLevel(): LogLevel =
        LogLevel.values().firstOrNull { it.name == prefs.getString(LOG_LEVEL, null) } ?: LogLevel.WARNING

    /**
     * False until the first save(), so callers can tell stored values apart from the defaults.
     */
    fun isSynced(): Boolean = prefs.getBoolean(SYNCED, false)

    /**
     * All fields of one answer go into a single edit, so they are stored together, and the synced
     * flag is set with them.
     */
    fun save(syncData: SyncData) {
        prefs.edit()
            .putLong(RECALL_TIME, syncData.recallTimeMillis)
            .putLong(ASSET_TTL, syncData.assetTTLMillis)
            .putLong(ENGINE_TIMEOUT, syncData.engineTimeoutMillis)
            .putLong(TRACKER_TTL, syncData.trackerTTLMillis)
            .putString(LOG_LEVEL, syncData.logLevel.name)
            .putBoolean(SYNCED, true)
            .apply()
    }

    private companion object {
        const val RECALL_TIME = "recall_time_millis"
        const val ASSET_TTL = "asset_ttl_millis"
        const val ENGINE_TIMEOUT = "engine_timeout_millis"
        const val TRACKER_TTL = "tracker_ttl_millis"
        const val LOG_LEVEL = "log_level"
        const val SYNCED = "synced"
    }
}
