/*
 * Holds one log event as a Gson-serializable request body whose JSON keys come from
 * @SerializedName, so platform is sent as "source". Only description, stacktrace, body and uuid
 * may be null.
 */
package io.voodoo.ads.sdk.logging

import com.google.gson.annotations.SerializedName

/**
 * Renaming a Kotlin property leaves the JSON unchanged, but editing a SerializedName value changes
 * the key the receiver reads.
 */
data class LogEventRequestBody(
    @SerializedName("level")
    val level : String,
    @SerializedName("source")
    val platform : String,
    @SerializedName("type")
    val type : String,
    @SerializedName("timestamp")
    val timestamp : Long,
    @SerializedName("description")
    val description : String?,
    @SerializedName("stacktrace")
    val stacktrace : String?,
    @SerializedName("app_name")
    val appName : String,
    @SerializedName("source_id")
    val sourceId : String,
    @SerializedName("sdk_version")
    val sdkVersion : String,
    @SerializedName("body")
    val body : String?,
    @SerializedName("uuid")
    val uuid : String?,
    @SerializedName("os_version")
    val osVersion : String,
    @SerializedName("local")
    val local : String,
    @SerializedName("connectivity")
    val connectivity : String,
    @SerializedName("device_model")
    val deviceModel : String,
    @SerializedName("device_orientation")
    val deviceOrientation : String
)
