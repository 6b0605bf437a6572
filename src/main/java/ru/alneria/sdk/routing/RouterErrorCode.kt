/*
 * Lists the ways a route search can fail, each carrying a fixed integer value; numbering starts at
 * 1.
 */
package ru.alneria.sdk.routing

enum class RouterErrorCode(val value: Int) {
    INVALID_ARGUMENT(1),
    NO_DATA(2),
    START_AND_FINISH_TOO_FAR(3),
    START_AND_FINISH_TOO_CLOSE(4),
    SEARCH_BETWEEN_REGIONS_UNSUPPORTED(5),
    SEARCH_FOR_ROUTING_TYPE_UNSUPPORTED(6),
    INTERNAL_ERROR(7),
    NETWORK_ERROR(8),
;

    companion object
}
