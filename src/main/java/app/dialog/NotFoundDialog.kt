/*
 * Built like CustomDialog: the not-found layout in the CommonDialog theme. It stays open when
 * tapped outside and can still be cancelled with back.
 */
package app.dialog

import android.app.Dialog
import android.content.Context

import com.prilatia.checkcosmetics.R

/**
 * Shown while a batch code is being looked up; the caller dismisses it when the lookup ends.
 */
class NotFoundDialog(context: Context) : Dialog(context, R.style.CommonDialog) {

    init {
        setContentView(R.layout.dialog_not_found)
        setCanceledOnTouchOutside(false)
    }
}
