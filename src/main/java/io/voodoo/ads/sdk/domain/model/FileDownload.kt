/*
 * Describes one file to fetch from url into file, optionally tied to a Campaign and a free-space
 * flag.
 */
package io.voodoo.ads.sdk.domain.model

import java.io.File

class FileDownload(
    val url : String,
    val file : File,
    val campaign: Campaign? = null,
    private val freeSpaceAuthorized: Boolean = true
) {
    /**
     * Every field counts, and Campaign has no equals override. Two downloads of the same url and
     * file are therefore equal only when they share the same Campaign instance or both have none.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || (other is FileDownload
                && url == other.url
                && file == other.file
                && campaign == other.campaign
                && freeSpaceAuthorized == other.freeSpaceAuthorized)
    }

    override fun hashCode(): Int {
        var result = url.hashCode()
        result = 31 * result + file.hashCode()
        result = 31 * result + (campaign?.hashCode() ?: 0)
        result = 31 * result + (if (freeSpaceAuthorized) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "FileDownload(" +
                "url=$url, " +
                "file=$file, " +
                "campaign=$campaign, " +
                "freeSpaceAuthorized=$freeSpaceAuthorized)"
    }
}
