/*
 * value is the lowercase name sent in events; priority rises from DEBUG 0 to ERROR 3.
 */
package io.voodoo.ads.sdk.logging

/**
 * Level of a log event: [value] is sent in the event, [priority] orders the levels for filtering.
 */
enum class LogLevel(val value: String, val priority: Int) {
    DEBUG("debug", 0),
    INFO("info", 1),
    WARNING("warning", 2),
    ERROR("error", 3)
}
