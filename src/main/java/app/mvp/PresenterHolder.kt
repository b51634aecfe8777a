/*
 * Caches one model per class name for a single view, creating each one by reflection and attaching
 * the view, and releases them all together.
 */
package app.mvp

import com.orhanobut.logger.Logger
import java.util.HashMap

class PresenterHolder(private val view: ActionView) {

    private val presenters: MutableMap<String, ApiModel<*>> = HashMap()

    fun <P : ApiModel<*>> getPresenter(clz: Class<P>): P? {
        // Keyed by clz.name, so a holder keeps at most one instance of each class.
        var presenter = if (presenters.containsKey(clz.name)) {
            presenters[clz.name]
        } else {
            null
        }

        if (presenter == null) {
            try {
                // Needs an accessible no-argument constructor; if either caught exception is
                // thrown, null is returned and nothing is cached, so the next call tries again.
                presenter = clz.newInstance()!!
                presenter.attachView(view)
                presenters[clz.name] = presenter
            } catch (e: InstantiationException) {
                e.printStackTrace()
                Logger.e("===" + e.localizedMessage)
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
        return presenter as P?
    }

    fun releaseAll() {
        // Each model is released before the map is cleared, so getPresenter creates fresh models
        // afterwards.
        for (key in presenters.keys) {
            presenters[key]!!.release()
        }
        presenters.clear()
    }
}
