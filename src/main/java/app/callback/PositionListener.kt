/*
 * Callback that receives the index of the item a user selected.
 */
package app.callback

interface PositionListener {
    fun onPositionSelected(position: Int)
}
