/*
 * Identifies which router produced an error; numbering starts at 0, unlike RouterErrorCode.
 */
package ru.alneria.sdk.routing

enum class RouterErrorSource(val value: Int) {
    ONLINE_ROUTER(0),
    OFFLINE_ROUTER(1),
    HYBRID_ROUTER(2),
;

    companion object
}
