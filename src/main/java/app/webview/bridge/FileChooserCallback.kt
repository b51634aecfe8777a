/*
 * Whichever callback is non-null is the one to answer with; the array form takes several picked
 * Uris.
 */
package app.webview.bridge

import android.net.Uri
import android.webkit.ValueCallback

/**
 * Asked to pick files when a page's file input is tapped; one of the two callbacks is set.
 */
interface FileChooserCallback {
    fun onShowFileChooser(
        uploadMsg: ValueCallback<Uri>?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        acceptType: Array<String>?
    )
}
