package app.ui.progress

interface ProgressCancelListener {
    /**
     * Called after the user cancels the handler's dialog and it is cleared.
     */
    fun onCancel()
}
