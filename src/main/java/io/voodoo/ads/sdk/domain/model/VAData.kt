package io.voodoo.ads.sdk.domain.model

/**
 * Visible only inside this module; declaration order fixes each constant's ordinal.
 */
internal enum class VAData {
    VA_DATA_STATUS_CODE, VA_DATA_REWARD
}
