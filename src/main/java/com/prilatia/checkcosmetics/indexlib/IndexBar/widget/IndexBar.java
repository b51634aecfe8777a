/*
 * Draws a column of index tags in equal-height cells and links it to a list. Touching a cell
 * scrolls layoutManager to the first source item with that tag, adding headerViewCount to convert
 * data positions into adapter positions. setCurrentPosition works the other way, highlighting the
 * tag of a given adapter position. The texts are either the fixed A to Z and # letters or, when
 * needRealIndex is set, the tags found in the source data. Either setter rebuilds them.
 * setSourceData tags untagged items through dataHelper before rebuilding, so tags exist by the
 * time they are collected.
 */
package com.prilatia.checkcosmetics.indexlib.IndexBar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.index.model.PinyinIndexItem;
import app.index.sort.DefaultIndexSorter;
import app.index.sort.IndexSorter;

/**
 * Vertical letter index; touching a letter shows it in the hint view and scrolls the list to
 * the first item with that tag.
 */
public class IndexBar extends View {

    private static final String[] DEFAULT_INDEX = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    private static final int NORMAL_COLOR = 0xFF999999;
    private static final int HIGHLIGHT_COLOR = 0xFF2D8CF0;

    /** The texts shown in the bar, top to bottom. */
    private final List<String> indexDatas = new ArrayList<>(Arrays.asList(DEFAULT_INDEX));
    /**
     * When false, all default letters are shown even if no item has them; touching such a letter
     * only shows the hint.
     */
    private boolean needRealIndex;
    /**
     * The same list the adapter shows, in the same order; data index plus headerViewCount is the
     * adapter position.
     */
    private List<? extends PinyinIndexItem> sourceDatas;
    /**
     * Returned by getDataHelper, so other code can use the instance that tags the data here.
     */
    private IndexSorter dataHelper = new DefaultIndexSorter();
    private TextView hintTextView;
    private LinearLayoutManager layoutManager;
    /**
     * Number of adapter rows before the data, applied in both directions of the position mapping.
     */
    private int headerViewCount;
    /**
     * -1 means nothing is highlighted; every rebuild resets it.
     */
    private int currentIndex = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 12sp converted to pixels for the current display.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public IndexSorter getDataHelper() {
        return dataHelper;
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        this.needRealIndex = needRealIndex;
        // Rebuilds at once, so toggling the mode after setSourceData uses the data already given.
        rebuildIndex();
        return this;
    }

    public IndexBar setHintTextView(TextView hintTextView) {
        this.hintTextView = hintTextView;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public IndexBar setHeaderViewCount(int headerViewCount) {
        this.headerViewCount = headerViewCount;
        return this;
    }

    public IndexBar setSourceData(List<? extends PinyinIndexItem> list) {
        sourceDatas = list;
        if (list != null) {
            // Only items still without a tag get one; the caller has sorted the rest already.
            List<PinyinIndexItem> untagged = new ArrayList<>();
            for (PinyinIndexItem item : list) {
                // Null items are skipped, and items that already have a tag or refuse pinyin are
                // kept as they are.
                if (item != null && item.getBaseIndexTag() == null && item.isNeedToPinyin()) {
                    untagged.add(item);
                }
            }
            // The new list holds the same item objects, so the tags assigned here show up in
            // sourceDatas.
            dataHelper.assignPinyin(untagged).assignIndexTags(untagged);
        }
        rebuildIndex();
        return this;
    }

    private void rebuildIndex() {
        indexDatas.clear();
        if (needRealIndex) {
            if (sourceDatas != null) {
                dataHelper.collectIndexTags(sourceDatas, indexDatas);
                // Items without a tag get no index text.
                indexDatas.removeAll(Collections.singleton((String) null));
            }
        } else {
            indexDatas.addAll(Arrays.asList(DEFAULT_INDEX));
        }
        currentIndex = -1;
        // The text count sets the cell height, so a new count needs both a layout and a redraw.
        requestLayout();
        invalidate();
    }

    /**
     * Highlights the tag of the item at this adapter position (the first visible one).
     */
    public void setCurrentPosition(int position) {
        if (sourceDatas == null || sourceDatas.isEmpty() || position < 0) {
            return;
        }
        // Clamps into the data. With one header, adapter position 0 (the header) maps to item 0,
        // and a position past the end maps to the last item.
        int dataPosition = Math.max(0, Math.min(position - headerViewCount, sourceDatas.size() - 1));
        PinyinIndexItem item = sourceDatas.get(dataPosition);
        // A tag missing from the bar gives -1, which clears the highlight.
        int index = item == null ? -1 : indexDatas.indexOf(item.getBaseIndexTag());
        if (index != currentIndex) {
            currentIndex = index;
            invalidate();
        }
    }

    private float getCellHeight() {
        int count = indexDatas.size();
        // No texts means zero height, which avoids a division by zero; touches are then ignored.
        return count == 0 ? 0 : (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cellHeight = getCellHeight();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // The horizontal middle inside the padding; the paint is centre-aligned.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < indexDatas.size(); i++) {
            float centerY = getPaddingTop() + cellHeight * i + cellHeight / 2;
            paint.setColor(i == currentIndex ? HIGHLIGHT_COLOR : NORMAL_COLOR);
            // Ascent is negative, so this shift puts the glyphs' vertical middle on centerY.
            canvas.drawText(indexDatas.get(i), x, centerY - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float cellHeight = getCellHeight();
                if (cellHeight <= 0) {
                    return true;
                }
                // Example: 270px high, no padding, 27 texts gives 10px cells, so y = 35 selects
                // index 3 ("D"). Touches above or below are clamped to the ends.
                int index = (int) ((event.getY() - getPaddingTop()) / cellHeight);
                index = Math.max(0, Math.min(index, indexDatas.size() - 1));
                // Moving within the same cell does not scroll again, but a new press always does.
                if (index != currentIndex || event.getAction() == MotionEvent.ACTION_DOWN) {
                    currentIndex = index;
                    onIndexTouched(indexDatas.get(index));
                    invalidate();
                }
                // Consuming DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hintTextView != null) {
                    // The hint is hidden when the finger lifts or the gesture is cancelled.
                    hintTextView.setVisibility(View.GONE);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void onIndexTouched(String tag) {
        if (hintTextView != null) {
            hintTextView.setVisibility(View.VISIBLE);
            hintTextView.setText(tag);
        }
        if (layoutManager == null || sourceDatas == null) {
            return;
        }
        for (int i = 0; i < sourceDatas.size(); i++) {
            PinyinIndexItem item = sourceDatas.get(i);
            // tag comes from indexDatas, which holds no null in either mode, so equals cannot
            // throw.
            if (item != null && tag.equals(item.getBaseIndexTag())) {
                // Puts the first item of the group at the top of the list.
                layoutManager.scrollToPositionWithOffset(i + headerViewCount, 0);
                return;
            }
        }
    }
}
