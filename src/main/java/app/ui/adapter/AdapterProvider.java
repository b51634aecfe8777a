/*
 * Lets an implementer hand out the RecyclerView adapter it uses.
 */
package app.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 提供 RvAdapter
 **/
public interface AdapterProvider {
    RecyclerView.Adapter getAdapter();
}
