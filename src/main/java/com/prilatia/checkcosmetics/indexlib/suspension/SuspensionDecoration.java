/*
 * Decorates a list whose data items start after headerViewCount adapter positions. hasTitle marks
 * each item whose tag differs from the item before it. getItemOffsets reserves titleHeight above
 * those items, and onDraw paints a band with the tag into that gap. onDrawOver then paints the
 * band of the first visible item's group over the top of the list, pushed up when the next group's
 * band arrives. datas must match the adapter's order. Offsets are computed during layout, so
 * changed data needs a new layout before the gaps move.
 */
package com.prilatia.checkcosmetics.indexlib.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.suspension.SuspensionConfig;

/**
 * Draws a title band with the tag above the first item of each tag group, and keeps the band
 * of the group at the top of the list pinned there.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    /**
     * Background colour of every band, both inline and pinned.
     */
    private static final int BAND_COLOR = 0xFFF5F5F5;

    private List<? extends SuspensionConfig> datas;
    private final Paint bandPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    /**
     * Left indent of the tag text, 16dp in pixels.
     */
    private final int textPaddingLeft;
    /**
     * Defaults to 30dp; setTitleHeight replaces it with a pixel value.
     */
    private int titleHeight;
    /**
     * Adapter positions below this count are headers, for which itemAt returns null.
     */
    private int headerViewCount;

    public SuspensionDecoration(Context context, List<? extends SuspensionConfig> data) {
        datas = data;
        float density = context.getResources().getDisplayMetrics().density;
        titleHeight = (int) (30 * density);
        textPaddingLeft = (int) (16 * density);
        bandPaint.setColor(BAND_COLOR);
        textPaint.setColor(0xFF999999);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    public SuspensionDecoration setData(List<? extends SuspensionConfig> data) {
        datas = data;
        return this;
    }

    public SuspensionDecoration setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
        return this;
    }

    public SuspensionDecoration setTitleTextSize(int textSize) {
        // Paint sizes are in pixels, unlike the 16sp set in the constructor.
        textPaint.setTextSize(textSize);
        return this;
    }

    public SuspensionDecoration setTitleTextColor(int color) {
        textPaint.setColor(color);
        return this;
    }

    public SuspensionDecoration setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    /** Returns the data item for an adapter position, or null outside the data. */
    private SuspensionConfig itemAt(int position) {
        int index = position - headerViewCount;
        // NO_POSITION arrives for views whose position is unknown, such as views being removed;
        // they get no title.
        if (datas == null || position == RecyclerView.NO_POSITION || index < 0 || index >= datas.size()) {
            return null;
        }
        return datas.get(index);
    }

    private boolean hasTitle(int position) {
        SuspensionConfig item = itemAt(position);
        if (item == null || !item.isShowSuspension() || TextUtils.isEmpty(item.getSuspensionTag())) {
            return false;
        }
        // The first data item has no previous item, so it always starts a group.
        SuspensionConfig previous = position - headerViewCount > 0 ? itemAt(position - 1) : null;
        // Example with tags A, A, B: data items 0 and 2 get titles, and item 1 does not.
        return previous == null || !item.getSuspensionTag().equals(previous.getSuspensionTag());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only group starts get the extra top space; every other item gets none.
        if (hasTitle(parent.getChildAdapterPosition(view))) {
            outRect.set(0, titleHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (hasTitle(position)) {
                // The band sits in the gap above the child's top margin, titleHeight tall.
                int bottom = child.getTop() - params.topMargin;
                drawBand(c, left, bottom - titleHeight, right, bottom, itemAt(position).getSuspensionTag());
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The pinned band needs the first visible position, which only LinearLayoutManager
        // provides here.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        SuspensionConfig item = itemAt(position);
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(position);
        // No pinned band while a header is first or the first item's view is not laid out. The
        // same applies when its tag is hidden or empty.
        if (item == null || holder == null || !item.isShowSuspension() || TextUtils.isEmpty(item.getSuspensionTag())) {
            return;
        }
        String tag = item.getSuspensionTag();
        View child = holder.itemView;
        int top = parent.getPaddingTop();
        // The next group's band pushes this one up once it reaches the top.
        int offset = 0;
        // Example: titleHeight 90, top 0, and the first child ends at 60 while the next item
        // starts a group. The offset is then -30, so the band spans -30 to 60 and slides up as the
        // next band takes its place.
        if (hasTitle(position + 1) && child.getBottom() < top + titleHeight) {
            offset = child.getBottom() - top - titleHeight;
        }
        drawBand(c, parent.getPaddingLeft(), top + offset, parent.getWidth() - parent.getPaddingRight(),
                top + offset + titleHeight, tag);
    }

    private void drawBand(Canvas c, int left, int top, int right, int bottom, String tag) {
        c.drawRect(left, top, right, bottom, bandPaint);
        textPaint.getTextBounds(tag, 0, tag.length(), textBounds);
        // Text bounds are relative to the baseline, so this puts the middle of the bounds at the
        // band's middle. For a band from 0 to 90 with bounds -30 to 6, the baseline is 45 + 18 - 6
        // = 57, and the text spans 27 to 63.
        float baseline = top + (bottom - top) / 2f + textBounds.height() / 2f - textBounds.bottom;
        c.drawText(tag, left + textPaddingLeft, baseline, textPaint);
    }
}
