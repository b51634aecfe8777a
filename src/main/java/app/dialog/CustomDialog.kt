/*
 * Uses the shared CommonDialog theme with the loading layout. A tap outside does not close it, but
 * the back key still cancels it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context

import com.prilatia.checkcosmetics.R

/**
 * The loading dialog that DialogHelper shows while a request runs.
 */
class CustomDialog(context: Context) : Dialog(context, R.style.CommonDialog) {

    init {
        setContentView(R.layout.dialog_loading)
        setCanceledOnTouchOutside(false)
    }
}
