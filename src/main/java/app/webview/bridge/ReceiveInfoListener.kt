/*
 * Implementers get only non-null values. onPageStart carries the address being loaded, while
 * onPageFinish carries nothing.
 */
package app.webview.bridge

import android.graphics.Bitmap

/**
 * What CustomWebView reports about the page it shows.
 */
interface ReceiveInfoListener {
    fun onReceivedTitle(title: String)
    fun onReceivedIcon(icon: Bitmap)
    fun onReceivedUrl(url: String)
    fun onPageStart(url: String)
    fun onPageFinish()
}
