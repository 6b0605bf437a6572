/*
 * The app's buttons: a filled raised button in the brand red, an outlined one, a text button and
 * an icon button, each a thin wrapper over its Material 3 counterpart.
 */
package ru.lorromex.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun RaisedButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, content: @Composable RowScope.() -> Unit) =
    Button(onClick, modifier, enabled, colors = ButtonDefaults.buttonColors(Color(0xFFF20D38), Color.White), elevation = ButtonDefaults.buttonElevation(6.dp), content = content)

@Composable
fun RaisedOutlinedButton(onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, content: @Composable RowScope.() -> Unit) =
    OutlinedButton(onClick, modifier, enabled, content = content)

@Composable
fun PremiumTextButton(onClick: () -> Unit, enabled: Boolean = true, content: @Composable RowScope.() -> Unit) =
    TextButton(onClick, enabled = enabled, content = content)

@Composable
fun PremiumIconButton(onClick: () -> Unit, content: @Composable () -> Unit) = IconButton(onClick, content = content)
