/*
 * Shows and hides one progress dialog in response to messages posted to this Handler.
 * SHOW_PROGRESS_DIALOG builds and shows a DialogHelper only when none is held, and
 * DISMISS_PROGRESS_DIALOG dismisses a showing dialog and drops it. If the user cancels, the
 * reference is cleared and the ProgressCancelListener is told.
 */
package app.ui.progress

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import app.dialog.DialogHelper

class ProgressHandler : Handler {
    /**
     * Null whenever no dialog is held; showDialog builds a new one only while this is null.
     */
    private var progressDialog: DialogHelper? = null
    private val context: Context
    private val cancelListener: ProgressCancelListener
    private val cancelable: Boolean

    constructor(context: Context, cancelListener: ProgressCancelListener, cancelable: Boolean) : super() {
        this.context = context;
        this.cancelListener = cancelListener;
        this.cancelable = cancelable;
    }

    /**
     * A dialog that is held but not showing is left as it is, and its reference is kept.
     */
    private fun dismissDialog() {
        if (this.progressDialog != null && this.progressDialog!!.isShowing()) {
            this.progressDialog?.dismiss()
            this.progressDialog = null;
        }
    }

    private fun showDialog() {
        if (this.progressDialog == null) {
            this.progressDialog = DialogHelper(this.context)
            this.progressDialog?.setCancelable(this.cancelable)
            // A dialog the user cancels is cleared too, so the next SHOW builds a new one.
            this.progressDialog?.setOnCancelListener {
                this.progressDialog = null
                this.cancelListener.onCancel()
            }
            // A finishing activity can no longer show a dialog
            if (this.context is Activity && this.context.isFinishing) {
                return
            }
            if (!this.progressDialog?.isShowing()!!) {
                this.progressDialog?.show()
            }
        }
    }

    /**
     * Any other what value is ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            SHOW_PROGRESS_DIALOG -> showDialog()
            DISMISS_PROGRESS_DIALOG -> dismissDialog()
        }
    }

    companion object {
        const val SHOW_PROGRESS_DIALOG = 1
        const val DISMISS_PROGRESS_DIALOG = 2
    }
}
