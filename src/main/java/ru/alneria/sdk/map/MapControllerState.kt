/*
 * Models a controller's lifecycle as a closed set: being created from options, ready, closed, or
 * failed with an exception.
 */
package ru.alneria.sdk.map

sealed interface MapControllerState {

    class Creating(val options: MapControllerOptions) : MapControllerState

    class Created(val controller: MapController) : MapControllerState

    object Closed : MapControllerState

    class Error(val cause: Exception) : MapControllerState
}
