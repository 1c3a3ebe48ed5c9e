/*
 * Sorts logged errors into fixed categories. fromException maps four of the SDK's domain exception
 * types onto their matching categories, and any other exception becomes UNKNOWN_ERROR.
 */
package io.voodoo.ads.sdk.logging

import io.voodoo.ads.sdk.domain.exception.HttpErrorException
import io.voodoo.ads.sdk.domain.exception.NetworkErrorException
import io.voodoo.ads.sdk.domain.exception.ParseErrorException
import io.voodoo.ads.sdk.domain.exception.ServerErrorException

enum class LogErrorType {

    PARSE_ERROR,
    SERVER_ERROR,
    HTTP_ERROR,
    NETWORK_ERROR,
    CLEAR_CACHE,
    CACHING_FILES,
    SDK_DISABLED,
    WEBVIEW_ERROR,
    IMAGE_VIEW_ERROR,
    VIDEO_PLAYER_ERROR,
    PLAYABLE_VIEW_ERROR,
    STORE_VIEW_ERROR,
    SHOW_VIEW_ERROR,
    TRACKER_ERROR,
    RESTORE_AD_PAGE,
    UNKNOWN_ERROR;

    companion object {
        /**
         * Branches are tried top to bottom with is checks, so a subclass of a listed exception
         * gets that parent's category, and if one listed type extends another, the earlier branch
         * wins.
         */
        fun fromException(error: Exception): LogErrorType {
            return when (error) {
                is ServerErrorException -> SERVER_ERROR
                is HttpErrorException -> HTTP_ERROR
                is ParseErrorException -> PARSE_ERROR
                is NetworkErrorException -> NETWORK_ERROR
                else -> UNKNOWN_ERROR
            }
        }
    }

}
