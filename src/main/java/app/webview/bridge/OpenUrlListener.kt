/*
 * A single callback that receives the new address as a non-null String.
 */
package app.webview.bridge

/**
 * Told when the page navigates to another address.
 */
interface OpenUrlListener {
    fun onUrlLoad(url: String)
}
