/*
 * Wraps the ad server's two calls. Each one serializes its request object with a shared Gson
 * instance, POSTs it through OkHttpClient.execute, and parses the text answer, turning a blank
 * body into null data. The Gson instance has custom deserializers for asset types, scenes and
 * tracking events, so those objects are built through their constructors instead of by reflection.
 */
package io.voodoo.ads.sdk.data.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import io.voodoo.ads.sdk.core.common.result.TrackerSendResult
import io.voodoo.ads.sdk.data.network.request.AdRequest
import io.voodoo.ads.sdk.data.network.request.DeviceInfo
import io.voodoo.ads.sdk.domain.model.Campaign
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.AssetType
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.Scene
import io.voodoo.ads.sdk.domain.model.Campaign.Creative.SceneType
import io.voodoo.ads.sdk.domain.model.SyncData
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The ad server's API: JSON bodies POSTed to `$baseUrl/sync` and `$baseUrl/ad`. A campaign has one
 * key for each [Campaign] field, the asset type given by [AssetType.id]; an empty answer body
 * gives no data.
 */
class ApiService(private val httpClient: OkHttpClient, private val baseUrl: String) {

    fun sync(deviceInfo: DeviceInfo): TrackerSendResult<SyncData> =
        post("sync", deviceInfo) { gson.fromJson(it, SyncData::class.java) }

    fun requestAd(adRequest: AdRequest): TrackerSendResult<Campaign> =
        post("ad", adRequest) { body ->
            val tree = JsonParser.parseString(body).asJsonObject
            // A missing or non-array trackingEvents, e.g. null or a string, is replaced in the
            // tree by an empty array before mapping, so Campaign always gets a list.
            if (tree["trackingEvents"]?.isJsonArray != true) tree.add("trackingEvents", JsonArray())
            gson.fromJson(tree, Campaign::class.java)
        }

    private fun <T> post(path: String, body: Any, parse: (String) -> T?): TrackerSendResult<T> {
        // SdkConfig strips trailing slashes from baseUrl, so the path is joined with exactly one
        // slash.
        val request = Request.Builder().url("$baseUrl/$path").post(jsonBody(gson.toJson(body))).build()
        // A blank answer skips parse and gives UploadSuccess(null); an exception thrown by parse
        // becomes a ParseErrorException inside execute.
        return httpClient.execute(request) { if (it.isBlank()) null else parse(it) }
    }

    private companion object {
        /** Scenes and tracking events go through their constructors, so lists are never null. */
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(AssetType::class.java, JsonDeserializer { json, _, _ ->
                AssetType.fromValue(json.asString)
            })
            .registerTypeAdapter(Scene::class.java, JsonDeserializer { json, _, context ->
                val scene = json.asJsonObject
                // guaranteedDuration defaults to 0 when the key is absent.
                Scene(
                    context.deserialize(scene["sceneType"], SceneType::class.java),
                    context.list(scene["assets"], Scene.Asset::class.java),
                    scene["guaranteedDuration"]?.asInt ?: 0
                )
            })
            .registerTypeAdapter(Campaign.TrackingEvent::class.java, JsonDeserializer { json, _, context ->
                val event = json.asJsonObject
                // event is required: when it is missing, asString throws, and execute reports that
                // as a parse error.
                Campaign.TrackingEvent(event["event"].asString, context.list(event["urls"], String::class.java))
            })
            .create()

        /**
         * A missing or JSON-null list gives an empty list instead of null, e.g. "urls": null
         * becomes [].
         */
        fun <T> JsonDeserializationContext.list(json: JsonElement?, type: Class<T>): List<T> =
            if (json == null || json.isJsonNull) emptyList()
            else deserialize(json, TypeToken.getParameterized(List::class.java, type).type)
    }
}
