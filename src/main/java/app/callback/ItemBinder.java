package app.callback;

import android.view.View;
import android.view.ViewGroup;

/**
 * A callback interface for setting data to a view.
 *
 * @param <T>
 *            The value type of the list item.
 */
public interface ItemBinder<T> {

    /**
     * Fills view with the data of item; parent and position come from the caller.
     */
    void bind(ViewGroup parent, View view, T item, int position);
}
