/*
 * Entry activity that registers with AppUpdates, draws edge to edge under transparent dark system
 * bars and shows the TowApp composable.
 */
package ru.lorromex.courier

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider

import ru.lorromex.ui.AppUpdates

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUpdates.markActive(this)
        AppUpdates.setup(this)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        setContent { TowApp(ViewModelProvider(this)[TowState::class.java]) }
    }

    /**
     * Runs when a new intent arrives while the activity already exists.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent comes before refresh so that anything reading the activity's intent sees the
        // new one; ViewModelProvider returns the TowState instance scoped to this activity.
        setIntent(intent)
        ViewModelProvider(this)[TowState::class.java].refresh()
    }
}
