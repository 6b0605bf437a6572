/*
 * Shows and hides a view with a short fade of its alpha; a new call reverses a fade in progress.
 */
package ru.alneria.sdk.ui

import android.view.View

class FadeAnimator(private val view: View) {
    fun setVisible(visible: Boolean) {
        view.animate().cancel()
        if (visible) {
            if (view.visibility != View.VISIBLE) view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(DURATION_MS)
        } else if (view.visibility == View.VISIBLE) {
            view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction { view.visibility = View.INVISIBLE }
        }
    }

    private companion object {
        const val DURATION_MS = 200L
    }
}
