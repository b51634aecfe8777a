/*
 * Wraps an inner RecyclerView adapter so one list shows headers, then the inner items, then
 * footers. Every position is split by counts: the first getHeaderViewCount() positions are
 * headers, the next getInnerCount() are inner items, and the rest are footers. getItemViewType,
 * onCreateViewHolder, onBindViewHolder and findRelativeAdapterPositionIn all apply this same
 * split, so they must change together. Header views are inflated from their layout id and filled
 * by the subclass through onBindHeaderHolder. Footer views are used as they were added and are
 * never bound.
 */
package com.prilatia.checkcosmetics.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prilatia.checkcosmetics.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts layout-based headers before and plain-view footers after an inner adapter's items.
 * A header's view type is its layout id; footers use types counted up from Integer.MIN_VALUE.
 */
public abstract class HeaderRecyclerAndFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Footer i gets view type MIN_VALUE + i, and onCreateViewHolder subtracts the base to get i
     * back. Layout resource ids are positive, so these types cannot equal a header type.
     */
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE;

    /**
     * Raw type, so this adapter can hold any inner adapter and pass its own holders to it.
     */
    private final RecyclerView.Adapter innerAdapter;
    // Header position -> {layoutId, data}, in ascending header position.
    private final SparseArray<Object[]> headers = new SparseArray<>();
    /**
     * Each footer view becomes the item view of its holder, in the order the views were added.
     */
    private final List<View> footers = new ArrayList<>();

    public HeaderRecyclerAndFooterWrapperAdapter(RecyclerView.Adapter inner) {
        innerAdapter = inner;
        // Any inner change, even to a single item, is relayed as a full refresh. Inner positions
        // would otherwise need shifting by the header count before being passed on.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Called when the header at headerPos (inflated from layoutId) is bound to item.
     */
    public abstract void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object item);

    /**
     * Reusing a headerPos replaces its entry. No notify is sent, so an attached list needs a
     * refresh. The list position is the key's rank, not the key itself: headers set at 0 and 5
     * appear at positions 0 and 1.
     */
    public void setHeaderView(int headerPos, int layoutId, Object data) {
        headers.put(headerPos, new Object[]{layoutId, data});
    }

    public void clearHeaderViews() {
        headers.clear();
    }

    public int getHeaderViewCount() {
        return headers.size();
    }

    public void addFooterView(View view) {
        footers.add(view);
    }

    public int getFooterViewCount() {
        return footers.size();
    }

    private int getInnerCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + getInnerCount() + getFooterViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderViewCount()) {
            // The header's view type is its layout id, so two headers with the same layout share a
            // type and can swap holders.
            return (Integer) headers.valueAt(position)[0];
        }
        int innerPosition = position - getHeaderViewCount();
        if (innerPosition < getInnerCount()) {
            return innerAdapter.getItemViewType(innerPosition);
        }
        // Example with 2 headers and 3 inner items: position 6 gives innerPosition 4, so this is
        // footer index 1 and the type is MIN_VALUE + 1.
        return FOOTER_TYPE_BASE + innerPosition - getInnerCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header types are checked first. If an inner view type equals a header layout id, it is
        // created as a header holder.
        for (int i = 0; i < headers.size(); i++) {
            if ((Integer) headers.valueAt(i)[0] == viewType) {
                return ViewHolder.createViewHolder(parent.getContext(), parent, viewType);
            }
        }
        int footerIndex = viewType - FOOTER_TYPE_BASE;
        if (footerIndex >= 0 && footerIndex < footers.size()) {
            View footer = footers.get(footerIndex);
            // A view can have only one parent. Detaching it from its old parent lets the same
            // footer view be reused when its holder is created again.
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            return new ViewHolder(footer);
        }
        // Every type that is neither a header layout nor a footer index is created by the inner
        // adapter.
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer positions fall through both branches and are left as they were created.
        int headerCount = getHeaderViewCount();
        if (position < headerCount) {
            Object[] header = headers.valueAt(position);
            // The header's key, as given to setHeaderView, is passed on, not its position in the
            // list.
            onBindHeaderHolder((ViewHolder) holder, headers.keyAt(position), (Integer) header[0], header[1]);
        } else if (position - headerCount < getInnerCount()) {
            // bindViewHolder marks the inner adapter as the binding one, so its holders can read
            // their own position with getBindingAdapterPosition().
            innerAdapter.bindViewHolder(holder, position - headerCount);
        }
    }

    @Override
    public int findRelativeAdapterPositionIn(@NonNull RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter,
                                             @NonNull RecyclerView.ViewHolder holder, int localPosition) {
        // Maps a wrapper position back into the inner adapter. With 2 headers, localPosition 5
        // becomes 3, while header and footer positions give NO_POSITION.
        if (adapter == innerAdapter) {
            int innerPosition = localPosition - getHeaderViewCount();
            return innerPosition >= 0 && innerPosition < getInnerCount() ? innerPosition : RecyclerView.NO_POSITION;
        }
        // For other adapters, the default lookup is used.
        return super.findRelativeAdapterPositionIn(adapter, holder, localPosition);
    }
}
