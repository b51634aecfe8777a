/*
 * Lets adapters look up an item's child views once and reuse them. getView fills a per-holder
 * cache on first use, and setText builds on it and returns the holder so calls can chain.
 */
package com.prilatia.checkcosmetics;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder that caches the child views it has looked up by id.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * Keyed by view id and kept for the holder's lifetime. RecyclerView reuses the holder with the
     * same layout, so the cached views stay valid.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Inflates layoutId into parent's layout params (not attached) and wraps it.
     */
    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Returns the child with this id, or null when the item has none.
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the item
     * has no such child.
     */
    public ViewHolder setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
        return this;
    }
}
