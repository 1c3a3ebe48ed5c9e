/*
 * Holds the SDK's global state in one object. The application context, the ad settings and the
 * publisher id are assigned once, by the first initialize() call. The GDPR and consent flags can
 * change at any time and are read by PrivacyHelper. isActive checks isInitialized first with a
 * short-circuit, so before setup it returns false instead of throwing. The other getters read
 * lateinit fields and throw until initialize() has run.
 */
package io.voodoo.ads.sdk.service.reporter

import android.content.Context
import android.content.pm.ApplicationInfo
import io.voodoo.ads.sdk.domain.model.AdSettings
import io.voodoo.ads.sdk.service.config.SdkConfig
import io.voodoo.ads.sdk.service.interfaces.SdkManager
import io.voodoo.ads.sdk.service.session.SdkInitializer
import io.voodoo.ads.sdk.service.utils.getAppName
import io.voodoo.ads.sdk.service.utils.getMetaDataValue

/**
 * The SDK's state, settings and the host app's identifiers, set up once by [initialize].
 */
object DefaultSdkManager : SdkManager {
    internal const val SDK_VERSION = "3.0.0"

    /**
     * Assigned only by the first initialize(); reading any of these before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context
    private lateinit var adSettings: AdSettings
    private lateinit var publisherId: String

    /**
     * With these defaults GDPR applies and there is no consent, so tracking is not allowed until
     * the flags are changed.
     */
    @Volatile
    private var isGdprApplicable = true

    @Volatile
    private var hasUserConsent = false

    /** The server's enabled flag; false before [initialize]. */
    override val isActive: Boolean
        get() = isInitialized && adSettings.isEnabled

    @Volatile
    override var isInitialized: Boolean = false
        private set

    /** The verbose flag set by [setVerbose]. */
    @Volatile
    override var isDebugMode: Boolean = false
        private set

    override fun getAdSettings(): AdSettings = adSettings

    /**
     * The game code and the publisher id are the same manifest value.
     */
    override fun getGameCode(): String = publisherId

    override fun getSdkVersion(): String = SDK_VERSION

    override fun getPublisherId(): String = publisherId

    /**
     * getAppId and sourceId both return the package name.
     */
    override fun getAppId(): String = applicationContext.packageName

    /** Whether the host app is debuggable. */
    override fun isTestMode(): Boolean =
        (applicationContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    override fun appName(): String = applicationContext.getAppName()

    override fun sourceId(): String = applicationContext.packageName

    /**
     * Overload that fixes the defaults: GDPR applies and there is no consent.
     */
    fun initialize(context: Context) = initialize(context, isGDPRApplicable = true, hasUserConsent = false)

    /**
     * Sets up the SDK and starts its sync loop on the first call; a later call only updates the
     * GDPR values. Throws a RuntimeException when the manifest lacks `VoodooAdsPublisherId`.
     */
    @Synchronized
    fun initialize(context: Context, isGDPRApplicable: Boolean = true, hasUserConsent: Boolean = false) {
        // The flags are set before the early return, so a repeat call updates consent without
        // running the setup again.
        setGdprApplicable(isGDPRApplicable)
        setUserConsent(hasUserConsent)
        if (isInitialized) return
        // Keeps the application context rather than the context that was passed in, so no activity
        // is held.
        applicationContext = context.applicationContext
        // Must run before anything calls SdkConfig.getInstance(), such as the cache manager or the
        // preferences store.
        SdkConfig.init(applicationContext)
        adSettings = AdSettings()
        // If this throws, isInitialized is still false, so a later call runs the setup again from
        // the start.
        publisherId = applicationContext.getMetaDataValue("VoodooAdsPublisherId")
        // Set before the sync loop starts, so the work it runs finds the fields above already
        // assigned.
        isInitialized = true
        SdkInitializer().startSyncLoop(applicationContext)
        // Resends the log events that an earlier run kept on disk.
        LogEventReporter.getInstance().purgeSentLogs()
    }

    fun setVerbose(isVerbose: Boolean) {
        isDebugMode = isVerbose
    }

    fun setGdprApplicable(isGDPRApplicable: Boolean) {
        isGdprApplicable = isGDPRApplicable
    }

    fun setUserConsent(hasUserConsent: Boolean) {
        this.hasUserConsent = hasUserConsent
    }

    /**
     * Example: when GDPR does not apply, tracking is allowed whatever the consent; when GDPR
     * applies, tracking follows hasUserConsent.
     */
    object PrivacyHelper {
        /** Whether advertising identifiers may go out: GDPR does not apply, or the user consented. */
        fun isTrackingAllowed(): Boolean = !isGdprApplicable || hasUserConsent
    }
}
