/*
 * Walks the app from its launcher intent one screen at a time. Each pass starts the pending intent
 * and prints its texts. It then idles for up to 20 s, tapping agree whenever the dialog shows,
 * until the app asks for another activity. The loop ends when no start comes in that time, and it
 * prints the last screen reached. It makes no assertions.
 */
package com.prilatia.checkcosmetics

import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The start (mvn -q test -Dtest=Launcher): starts the backend stand-in, launches the app through
 * its manifest's launcher intent, runs the main looper and opens the screens the app asks for until
 * it has moved on, and prints each screen it reached and what it shows. Like a user, it agrees to
 * the privacy protocol when the app asks.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        Host.newProcess()
        var intent: Intent? = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)
        var screen: Activity? = null
        while (intent != null) {
            screen = Host.start(intent)
            println("Screen ${screen.javaClass.simpleName}: ${Host.texts(screen.window.decorView)}")
            // Cleared so the loop stops unless a new start is caught below.
            intent = null
            Host.idleUntil(20000) {
                val dialog = ShadowDialog.getLatestDialog()
                val agree = dialog?.findViewById<View>(R.id.tvAgree)
                // Checked on every 20 ms pass, so a dialog that appears late is still answered.
                if (dialog != null && dialog.isShowing && agree != null) {
                    println("  dialog: ${Host.texts(dialog.window!!.decorView)}")
                    println("  user taps: ${Host.texts(agree)}")
                    agree.performClick()
                }
                intent = Host.nextStarted()
                intent != null
            }
        }
        println("Reached ${screen?.javaClass?.simpleName}: ${screen?.let { Host.texts(it.window.decorView) }}")
    }
}
