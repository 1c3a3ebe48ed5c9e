/*
 * Read-only view of the SDK: properties for state flags, methods for identifiers, version and ad
 * settings; nothing here changes state.
 */
package io.voodoo.ads.sdk.service.interfaces

import io.voodoo.ads.sdk.domain.model.AdSettings

/**
 * State and identifiers of the SDK, as the ads, requests and reports read them.
 */
interface SdkManager {
    val isActive: Boolean
    val isInitialized: Boolean
    val isDebugMode: Boolean

    fun getAdSettings(): AdSettings
    fun getGameCode(): String
    fun getSdkVersion(): String
    fun getPublisherId(): String
    fun getAppId(): String
    fun isTestMode(): Boolean
    fun appName(): String
    fun sourceId(): String
}
