package io.voodoo.ads.sdk.domain.model

/**
 * Declaration order fixes each constant's ordinal.
 */
enum class VAData {
    VA_DATA_STATUS_CODE, VA_DATA_REWARD
}
