/*
 * Builds error and warning log events that carry app, SDK and device details, sends them in the
 * background, and saves any that cannot be sent as JSON files in a private directory so they can
 * be retried. reportError and reportWarning check the configured log level, build a
 * LogEventRequestBody and pass it to dispatchLogEvent. dispatchLogEvent uploads the event on a
 * Default-dispatcher coroutine and falls back to writeLogEvent. purgeSentLogs goes through the
 * saved files, uploads recent ones again and deletes those that were sent or could not be read. A
 * single shared instance comes from getInstance, and every coroutine runs under one Job.
 */
package io.voodoo.ads.sdk.service.reporter

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.util.Log
import com.google.gson.Gson
import io.voodoo.ads.sdk.logging.LogErrorType
import io.voodoo.ads.sdk.logging.LogEventRequestBody
import io.voodoo.ads.sdk.logging.LogLevel
import io.voodoo.ads.sdk.data.remote.request.LogEventUploader
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import io.voodoo.ads.sdk.domain.error.SdkException
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.logging.AdsLogger
import io.voodoo.ads.sdk.service.config.SdkConfig
import io.voodoo.ads.sdk.service.interfaces.SdkManager
import io.voodoo.ads.sdk.service.utils.getLocale
import io.voodoo.ads.sdk.service.utils.getNetworkTypeName
import io.voodoo.ads.sdk.service.utils.getOrientationName
import io.voodoo.ads.sdk.service.utils.isNetworkConnected
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.UUID
import kotlin.coroutines.CoroutineContext

class LogEventReporter(
    private val context: Context,
    private val sdkManager: SdkManager,
    private val httpClient: OkHttpClient
) : CoroutineScope {

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var INSTANCE: LogEventReporter? = null

        /**
         * Double-checked locking: the Volatile field and the second null check inside synchronized
         * allow only one instance to be created across threads. The arguments matter only on the
         * first call, and later calls return the existing instance whatever they pass.
         */
        @JvmStatic
        fun getInstance(
            context: Context = SdkConfig.getInstance().context,
            sdkManager: SdkManager = DefaultSdkManager
        ): LogEventReporter =
            (INSTANCE ?: synchronized(this) {
                INSTANCE ?: LogEventReporter(
                    context = context,
                    sdkManager = sdkManager,
                    httpClient = SdkConfig.getInstance()
                        .httpClient.newBuilder().build()
                ).also { INSTANCE = it }
            })
    }

    /**
     * getDir creates the directory when it is absent, and the files in it form the queue of events
     * still waiting to be sent.
     */
    private val logDir = context.getDir("va_reporters", Context.MODE_PRIVATE)

    /**
     * Every coroutine started through launch in this class runs on Dispatchers.Default as a child
     * of this Job.
     */
    private val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    private val gson: Gson = Gson()

    private fun buildLogEvent(
        logLevel: LogLevel,
        errorType: LogErrorType,
        message: String?,
        sdkInfo: String?,
        throwable: Exception? = null
    ): LogEventRequestBody {
        // The arguments are positional, so their order must match the LogEventRequestBody
        // constructor. The locale falls back to "unknown" when getLocale returns null.
        return LogEventRequestBody(
            logLevel.value,
            "android",
            errorType.toString(),
            Date().time,
            message,
            Log.getStackTraceString(throwable),
            sdkManager.appName(),
            sdkManager.sourceId(),
            sdkManager.getSdkVersion(),
            sdkInfo,
            sdkManager.getAdSettings().advertisingInfo?.deviceUuid,
            Build.VERSION.SDK_INT.toString(),
            context.getLocale()?.toString() ?: "unknown",
            context.getNetworkTypeName(),
            Build.MODEL,
            context.getOrientationName()
        )
    }

    private fun readLogEvent(file: File): LogEventRequestBody? {
        return try {
            // Only files last modified within the last 7 days are parsed
            if (file.lastModified() + (7 * 24 * 60 * 60 * 1000) >= System.currentTimeMillis()) {
                // Reading, parsing and the age check all happen inside the try, so one bad file
                // only makes this call return null.
                val source = file.source().buffer()
                val content = source.readUtf8()
                source.close()
                gson.fromJson(content, LogEventRequestBody::class.java)
            } else null
        } catch (e: Exception) {
            // Any read or JSON parse failure yields null, the same result as a file older than
            // 7 days.
            AdsLogger.e(
                "LogEventReporter",
                "[AcmeKit] error while read log Event file ${file.absolutePath}"
            )
            null
        }
    }

    private fun writeLogEvent(logEvent: LogEventRequestBody) {
        try {
            val json = gson.toJson(logEvent)
            // The name is keyed by millisecond time and a random UUID, so events written in the
            // same millisecond each get their own file.
            val newFile = File(logDir, "log_${Date().time}_${UUID.randomUUID()}.txt")
            // createNewFile returns false when the name already exists, and in that case nothing
            // is written and no error is logged.
            if (newFile.createNewFile()) {
                val sink = newFile.sink().buffer()
                sink.writeString(json, StandardCharsets.UTF_8)
                sink.flush()
                sink.close()
            }
        } catch (e: Exception) {
            // A failed save is only logged, so that event is lost.
            AdsLogger.e("LogEventReporter", "[AcmeKit] error while save log Event")
        }
    }

    // Sends the event, keeping it on disk when offline or when the upload fails
    private fun dispatchLogEvent(logEvent: LogEventRequestBody) {
        launch {
            // Because of short-circuit evaluation, no upload is tried while offline and the event
            // is written straight to disk. When online, only an UploadFailure result causes a
            // save.
            if (!context.isNetworkConnected() ||
                LogEventUploader(logEvent, httpClient).upload() is TrackerSendResult.UploadFailure
            ) {
                writeLogEvent(logEvent)
            }
        }
    }

    /**
     * An event passes when its level's priority is at least the priority of the level set in the
     * ad settings, and equal priorities pass too.
     */
    private fun isLoggable(filterLevel: LogLevel): Boolean =
        filterLevel.priority >= sdkManager.getAdSettings().logLevel.priority

    /**
     * Checks if any log file still exist and try to send log event
     */
    fun purgeSentLogs() {
        // While offline this does nothing, and saved files stay for a later call.
        if (context.isNetworkConnected()) {
            launch {
                // listFiles returns null when the directory cannot be listed, and then no file is
                // touched.
                logDir.listFiles()?.forEach { file ->
                    readLogEvent(file)?.let {
                        if (LogEventUploader(it, httpClient).upload() is TrackerSendResult.UploadSuccess)
                            file.delete()
                    } ?: file.delete()
                }
            }
        }
    }

    fun reportError(
        error: Exception,
        logType: LogErrorType = LogErrorType.UNKNOWN_ERROR,
        impression: Campaign? = null
    ) {
        if (isLoggable(LogLevel.ERROR)) {
            // The message falls back to the cause's message and can still be null.
            val message = error.message ?: error.cause?.message
            val (impressionInfo: String?, level: LogLevel, errorType: LogErrorType) =
                when (error) {
                    is SdkException -> {
                        Triple(error.details(), LogLevel.ERROR, LogErrorType.fromException(error))
                    }
                    else ->
                        Triple(impression?.let { "CampaignInfo : $it}" }, LogLevel.ERROR, logType)
                }
            dispatchLogEvent(buildLogEvent(level, errorType, message, impressionInfo, error))
        }
    }

    fun reportWarning(warning: String, logType: LogErrorType, impression: Campaign? = null) {
        if (isLoggable(LogLevel.WARNING)) {
            val impressionInfo = impression?.let { "CampaignInfo : $it}" }
            dispatchLogEvent(buildLogEvent(LogLevel.WARNING, logType, warning, impressionInfo))
        }
    }
}
