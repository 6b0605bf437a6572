/*
 * Holds composable lambdas, each created once in this object and then shared, that render two
 * geography screens and a route panel.
 */
package ru.lorromex.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Shared composable lambda instances for the geography screens
internal object `ComposableSingletons$GeographyUiKt` {
    internal val lambda_1: @Composable () -> Unit = { GeographyRouteMapScreen() }

    internal val lambda_2: @Composable () -> Unit = { GeographyVisitedPointsScreen() }

    /**
     * The RowScope receiver means this lambda can only be invoked within a Row's content.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = { GeographySelectedRoutePanel() }
}
