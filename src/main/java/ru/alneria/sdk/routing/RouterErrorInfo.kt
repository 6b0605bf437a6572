/*
 * Describes a router failure by source and code; by default it is an internal error from the
 * hybrid router.
 */
package ru.alneria.sdk.routing

data class RouterErrorInfo(
    val source: RouterErrorSource = RouterErrorSource.HYBRID_ROUTER,
    val code: RouterErrorCode = RouterErrorCode.INTERNAL_ERROR,
) {
    companion object
}
