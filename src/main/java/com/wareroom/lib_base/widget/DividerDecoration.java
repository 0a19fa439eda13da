/*
 * An item decoration that reserves space below each item except the last and, unless the color is
 * transparent, paints that space. getItemOffsets and onDraw share isLast, so the gap and the
 * painted line agree.
 */
package com.wareroom.lib_base.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

/** A horizontal line (or, with Color.TRANSPARENT, just a gap) of the given height below every item but the last. */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public DividerDecoration(@ColorInt int color, int height) {
        paint.setColor(color);
        this.height = height;
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With no adapter, every view counts as last and gets no gap. The count includes any
        // header or placeholder rows the adapter reports.
        return adapter == null || parent.getChildAdapterPosition(view) >= adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : height);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A transparent color or a non-positive height leaves only the gap from getItemOffsets.
        if (paint.getColor() == Color.TRANSPARENT || height <= 0) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            // Starts below the child's bottom margin, where the offset space begins, and spans the
            // list width inside its padding.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
        }
    }
}
