/*
 * Flags repeat taps: a click counts as a double click when the same view id was last accepted
 * within a time window, using one last-click record shared by both methods.
 */
package app.util

import android.view.View

object ClickDebouncer {

    private var lastClickTime = 0L
    private var lastViewId = 0

    private const val DEBOUNCE_MS = 1500L

    fun isDoubleClick(v: View): Boolean {
        val id = v.id
        val currentTime = System.currentTimeMillis()

        // A rejected click leaves the stored time unchanged, so the window always runs from the
        // last accepted click.
        if (Math.abs(currentTime - lastClickTime) < DEBOUNCE_MS && id == lastViewId) {
            return true
        }
        lastClickTime = currentTime
        lastViewId = id
        return false
    }

    fun isDoubleClickWithin(v: View, windowMillis: Long): Boolean {
        val id = v.id
        val currentTime = System.currentTimeMillis()

        if (Math.abs(currentTime - lastClickTime) < windowMillis && id == lastViewId) {
            return true
        }
        lastClickTime = currentTime
        lastViewId = id
        return false
    }

}
