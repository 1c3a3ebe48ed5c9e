package io.voodoo.ads.sdk.domain.model

import io.voodoo.ads.sdk.logging.LogLevel
import java.io.Serializable

/**
 * The Model provides details for sync of the SDK
 * @property isActive the activation status of the SDK
 * @property recallTimeMillis recall time, in milliseconds
 * @property assetTTLMillis Time To Live timeout for assets, in milliseconds
 * @property engineTimeoutMillis response timeout for the engine while fetching data, in milliseconds
 * @property trackerTTLMillis time to live of the event tracker, in milliseconds
 * @property latestSDKVersion provides the latest SDK version
 * @property logLevel provides the level of log
 */
data class SyncData(
    val isActive: Boolean,
    val recallTimeMillis: Long,
    val assetTTLMillis: Long,
    val engineTimeoutMillis: Long,
    val trackerTTLMillis: Long,
    val latestSDKVersion: String,
    val logLevel: LogLevel,
) : Serializable
