package io.voodoo.ads.sdk.domain.model

import io.voodoo.ads.sdk.logging.AdsLogger
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

/**
 * Represents an advertising campaign with all the information required to play
 * and track an ad.
 *
 * @param campaignCode Unique identifier of the campaign.
 * @param campaignBundleId Bundle identifier of the campaign.
 * @param placementFormat The format of the ad placement.
 * @param optionalCode Optional code.
 * @param optionalBundleId Optional bundle ID.
 * @param optionalFormat Optional format.
 * @param transactionId Unique identifier for this specific transaction.
 * @param creative Parsed creative object containing all asset references and rendering details.
 * @param trackingEvents List of tracking event URLs for impressions, clicks, and other analytics.
 */
class Campaign(
    val campaignCode: String,
    val campaignBundleId: String,
    val placementFormat: String,
    val optionalCode: String?,
    val optionalBundleId: String?,
    val optionalFormat: String?,
    val transactionId: String,
    val creative: Creative,
    private val trackingEvents: List<TrackingEvent>
) : Serializable {

    /**
     * Gets the main click URL (clickthrough URL).
     * This is extracted from creative.click.url.
     *
     * @return Clickthrough URL.
     */
    fun getClickUrl(): String = creative.click.url

    /**
     * Gets the list of tracking URLs for a given event type.
     *
     * @param event Tracking event type (EventType: AD_IMPRESSION, AD_CLICK, etc.).
     * @return Array of tracking event URLs, or null if no event is found.
     */
    fun getTrackingUrls(event: EventType): Array<String>? {
        // Matches the wire id ignoring case and uses only the first matching entry. A missing
        // event gives null, and an entry with no URLs gives an empty array.
        return trackingEvents
            .firstOrNull { it.event.equals(event.id, ignoreCase = true) }
            ?.urls
            ?.toTypedArray()
    }

    /**
     * Checks if this campaign has main scene assets.
     * @return True if main scene has at least one asset
     */
    fun hasMainAssets(): Boolean = creative.main.assets.isNotEmpty()

    /**
     * Checks if this campaign has end scene assets.
     * @return True if end scene has at least one asset
     */
    fun hasEndAssets(): Boolean = creative.end.assets.isNotEmpty()

    /**
     * Gets the main scene guaranteed duration.
     * @return Duration from main scene
     */
    fun getMainDuration(): Int = creative.main.guaranteedDuration

    /**
     * Converts this Campaign to a basic JSON string.
     *
     * @return A JSON string containing key campaign attributes.
     */
    override fun toString(): String {
        val json = JSONObject()
        // If a put fails, the error is logged and the JSON built so far is still returned, so the
        // caller gets a partial string.
        try {
            json.put("campaignCode", campaignCode)
            json.put("transactionId", transactionId)
            json.put("campaignBundleId", campaignBundleId)
            json.put("placementFormat", placementFormat)
        } catch (ex: Exception) {
            AdsLogger.error(Campaign::class.java.simpleName, ex)
        }
        return json.toString()
    }

    /**
     * Equality compares event case-sensitively, whereas getTrackingUrls matches it ignoring case.
     */
    class TrackingEvent(
        val event: String,
        val urls: List<String>
    ) : Serializable {
        /**
         * Checks equality between two TrackingEvent objects.
         *
         * @param other Another object to compare.
         * @return true if both objects contain the same event and URLs.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || other is TrackingEvent &&
                    event == other.event &&
                    urls == other.urls
        }

        /**
         * Returns the hash code for this object based on its event and urls.
         *
         * @return Hash code as an integer.
         */
        override fun hashCode(): Int = 31 * event.hashCode() + urls.hashCode()

        /**
         * Converts this TrackingEvent to a JSON string.
         *
         * @return JSON string describing the tracking event.
         */
        override fun toString(): String {
            val json = JSONObject()
            try {
                json.put("event", event)
                val jsonArrayUrls = JSONArray()
                for (url in urls) {
                    jsonArrayUrls.put(url)
                }
                json.put("urls", jsonArrayUrls)
            } catch (ex: Exception) {
                AdsLogger.error(TrackingEvent::class.java.simpleName, ex)
            }
            return json.toString()
        }
    }


    /**
     * Represents the creative portion of the campaign, containing main and end scenes
     * and the clickthrough action.
     */
    class Creative(
        val id: String,
        val main: Scene,
        val end: Scene,
        val click: Click
    ) : Serializable {

        /**
         * Represents a scene (either main or end) in the creative, including its assets
         * and guaranteed display duration.
         */
        class Scene(
            val sceneType: SceneType,
            val assets: List<Asset>,
            val guaranteedDuration: Int
        ) : Serializable {

            /**
             * Both values are computed once from the list passed at construction and are not
             * recomputed later.
             */
            val assetCount: Int = assets.size
            private val hasStoreAsset: Boolean = assets.any { it.type == AssetType.STORE }

            fun hasStoreAsset(): Boolean = hasStoreAsset

            /**
             * Compares only constructor fields; assetCount and hasStoreAsset are derived from
             * assets.
             */
            override fun equals(other: Any?): Boolean {
                return this === other || other is Scene &&
                        sceneType == other.sceneType &&
                        assets == other.assets &&
                        guaranteedDuration == other.guaranteedDuration
            }

            /**
             * Mixes the same fields as equals, so equal scenes always have equal hash codes.
             */
            override fun hashCode(): Int {
                var result = sceneType.hashCode()
                result = 31 * result + assets.hashCode()
                result = 31 * result + guaranteedDuration
                return result
            }

            override fun toString(): String {
                return "Scene(sceneType=$sceneType, assets=$assets, guaranteedDuration=$guaranteedDuration)"
            }

            /**
             * Represents an individual asset within a scene, such as an image, video, store asset.
             */
            class Asset(
                val position: Int,
                val type: AssetType,
                val url: String,
                val sceneType: SceneType,
            ) : Serializable {

                /**
                 * All four fields take part, so two assets at the same position with the same URL
                 * but in different scenes are not equal.
                 */
                override fun equals(other: Any?): Boolean {
                    return this === other || other is Asset &&
                            position == other.position &&
                            type == other.type &&
                            url == other.url &&
                            sceneType == other.sceneType
                }

                override fun hashCode(): Int {
                    // Example: position 2 seeds the result with 2, and then each later field is
                    // folded in as 31 * result + hash.
                    var result = position
                    result = 31 * result + type.hashCode()
                    result = 31 * result + url.hashCode()
                    result = 31 * result + sceneType.hashCode()
                    return result
                }

                override fun toString(): String {
                    return "Asset(position=$position, type=$type, url=$url, sceneType=$sceneType)"
                }
            }
        }

        enum class SceneType : Serializable {
            MAIN,
            END
        }

        /**
         * Contains the clickthrough type and clickthrough URL.
         */
        class Click(
            private val type: AssetType?,
            val url: String,
        ) : Serializable {

            /**
             * A null type is equal only to another null type.
             */
            override fun equals(other: Any?): Boolean {
                return this === other || other is Click &&
                        type == other.type &&
                        url == other.url
            }

            override fun hashCode(): Int {
                // A null type hashes as 0, so the result reduces to 31 * 0 + url.hashCode(), which
                // is the URL hash alone.
                var result = type?.hashCode() ?: 0
                result = 31 * result + url.hashCode()
                return result
            }

            override fun toString(): String {
                return "Click(type=$type, url=$url)"
            }
        }

        /**
         * Equal creatives need the same id plus scenes and click that are equal field by field.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || other is Creative &&
                    id == other.id &&
                    main == other.main &&
                    end == other.end &&
                    click == other.click
        }
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + main.hashCode()
            result = 31 * result + end.hashCode()
            result = 31 * result + click.hashCode()
            return result
        }
        override fun toString(): String {
            return "Creative(id=$id, main=$main, end=$end, click=$click)"
        }

        /**
         * These id strings are the exact values that fromValue matches against.
         */
        enum class AssetType(val id: String) : Serializable {
            VIDEO("video"),
            WEBVIEW("webview"),
            PLAYABLE("playable"),
            IMAGE("image"),
            STORE("store"),
            UNKNOWN("unknown");

            companion object Factory {
                /**
                 * Exact, case-sensitive lookup. Any unrecognised or differently cased id becomes
                 * UNKNOWN instead of throwing.
                 */
                fun fromValue(id: String): AssetType =
                    values().firstOrNull { it.id == id } ?: UNKNOWN
            }
        }
    }

    /**
     * Each id is the lowercase event name that getTrackingUrls looks up.
     */
    enum class EventType(val id: String) {
        AD_IMPRESSION("adimpression"),
        AD_CLICK("clicktracking"),
        AD_TRANSITION("adtransition"),
        AD_CLOSE("adclose"),
        AD_ERROR("aderror");

        /**
         * Returns the wire id, so string templates print "adimpression" rather than AD_IMPRESSION.
         */
        override fun toString(): String {
            return id
        }
    }
}
