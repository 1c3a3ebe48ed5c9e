package io.voodoo.ads.sdk.domain.model

enum class RequestType {
    GET,
    POST;

    /**
     * The companion object provides functions
     * to parse our Enum type.
     */
    companion object Parser {
        /**
         * Parse an [String] to a [RequestType].
         * @param value The String  that we want to parse.
         * @return A [RequestType] if we can parse or [GET] if not.
         */
        fun parse(value: String): RequestType {
            // valueOf is case-sensitive, so "post", "" or any unknown name gives GET instead of
            // throwing.
            return try {
                valueOf(value)
            } catch (ignored: IllegalArgumentException) {
                GET
            }
        }
    }
}
