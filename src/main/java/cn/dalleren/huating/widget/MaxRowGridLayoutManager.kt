/*
 * Caps the RecyclerView's measured height at the bottom of its first maxRow rows. It does this by
 * shrinking the children bounds before GridLayoutManager sets the size; maxRow 0 leaves the
 * measurement unchanged.
 */
package cn.dalleren.huating.widget

import android.content.Context
import android.graphics.Rect
import androidx.recyclerview.widget.GridLayoutManager

/** A grid that measures no taller than its first [setMaxRow] rows; the rest scroll. */
class MaxRowGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    private var maxRow = 0

    fun setMaxRow(maxRow: Int) {
        this.maxRow = maxRow
        requestLayout()
    }

    override fun setMeasuredDimension(childrenBounds: Rect, wSpec: Int, hSpec: Int) {
        if (maxRow > 0) {
            val bounds = Rect()
            var bottom = Int.MIN_VALUE
            for (i in 0 until childCount) {
                val child = getChildAt(i) ?: continue
                // Rows are counted as spanCount positions each: with maxRow 2 and spanCount 3,
                // positions 0 to 5 count.
                if (getPosition(child) >= maxRow * spanCount) continue
                getDecoratedBoundsWithMargins(child, bounds)
                bottom = maxOf(bottom, bounds.bottom)
            }
            // Only lowers the bottom, so a shorter list keeps its own height.
            if (bottom != Int.MIN_VALUE && bottom < childrenBounds.bottom) childrenBounds.bottom = bottom
        }
        super.setMeasuredDimension(childrenBounds, wSpec, hSpec)
    }
}
