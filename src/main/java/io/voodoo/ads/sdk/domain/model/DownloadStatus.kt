/*
 * Three states of a file download: not started, failed, succeeded.
 */
package io.voodoo.ads.sdk.domain.model

enum class DownloadStatus {
    NOT_DOWNLOAD_YET,
    ERROR_DOWNLOAD,
    SUCCESS_DOWNLOAD
}
