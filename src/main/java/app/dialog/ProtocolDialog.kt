/*
 * Both buttons go through answer, which dismisses first and only then reports the choice, so the
 * listener always runs with the dialog already closed. With no listener set, a tap only closes it.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.View

import com.prilatia.checkcosmetics.R

/**
 * The privacy protocol shown on first launch. It cannot be dismissed without an answer: agree or
 * disagree closes it and tells the listener.
 */
class ProtocolDialog(context: Context) : Dialog(context, R.style.CommonDialog) {

    private var listener: OnAgreeListener? = null

    init {
        setContentView(R.layout.dialog_protocol)
        setCancelable(false)
        findViewById<View>(R.id.tvAgree).setOnClickListener { answer(true) }
        findViewById<View>(R.id.tvDisagree).setOnClickListener { answer(false) }
    }

    private fun answer(agreed: Boolean) {
        dismiss()
        listener?.onResult(agreed)
    }

    /**
     * The listener can be set or replaced at any time before a tap, and passing null stops
     * reporting.
     */
    fun setListener(listener: OnAgreeListener?) {
        this.listener = listener
    }

    interface OnAgreeListener {
        fun onResult(agreed: Boolean)
    }
}
