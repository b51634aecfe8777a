/*
 * Keeps the item list in mDatas, never null, and reads it for the count, binding and clicks. Every
 * holder uses mLayoutId, so viewType makes no difference. Clicks go to the ItemBinder with the
 * parent, the clicked view, the item and its position.
 */
package com.prilatia.checkcosmetics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.checkcosmetics.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import app.callback.ItemBinder;

/**
 * Adapter for one item layout; subclasses fill each item in convert.
 */
public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    /**
     * Read at click time, so a listener set after holders exist still receives their clicks.
     */
    private ItemBinder<Object> onItemClickListener;

    public CommonAdapter(Context context, int layoutId, List<T> datas) {
        mContext = context;
        mLayoutId = layoutId;
        // A null list becomes an empty ArrayList, so getItemCount gives 0 rather than failing.
        mDatas = datas != null ? datas : new ArrayList<T>();
    }

    public abstract void convert(ViewHolder holder, T t);

    /**
     * Shows the given list (kept by reference, so passing the held list again just refreshes).
     */
    public void setData(List<T> datas) {
        mDatas = datas != null ? datas : new ArrayList<T>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemBinder<Object> listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, mLayoutId);
        // One listener is set per created holder, not per bind, so a recycled holder keeps it and
        // looks up its position afresh on each tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position within this adapter, also when a wrapper adds headers in front.
                int position = holder.getBindingAdapterPosition();
                // The position is -1 (NO_POSITION) while an update is pending, and it can exceed
                // the list if the list shrank without a notify; such taps are dropped.
                if (onItemClickListener != null && position >= 0 && position < mDatas.size()) {
                    onItemClickListener.bind(parent, v, mDatas.get(position), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions stay below getItemCount, so get is in range as long as mDatas changes only
        // through setData or with a notify afterwards.
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
