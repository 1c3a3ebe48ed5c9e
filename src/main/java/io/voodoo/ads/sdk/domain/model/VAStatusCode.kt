/*
 * Tells whether a dismissed ad ended in success or in error.
 */
package io.voodoo.ads.sdk.domain.model

/**
 * Status of a dismissed ad, passed under [VAData.VA_DATA_STATUS_CODE].
 */
enum class VAStatusCode {
    VA_STATUS_CODE_SUCCESS,
    VA_STATUS_CODE_ERROR
}
