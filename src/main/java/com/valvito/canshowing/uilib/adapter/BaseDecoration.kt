/*
 * Adds spacing around RecyclerView items: every item gets a bottom gap of offset, and the
 * horizontal gaps depend on the item's column. In staggered mode the column comes from the span
 * index, otherwise from the adapter position modulo row.
 */
package com.valvito.canshowing.uilib.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * The offset is split in halves at item edges. With row = 3 and offset = 20, column 0 gets right
 * 10, column 1 gets 10 on both sides, and column 2 gets left 10.
 */
class BaseDecoration(
    private val offset: Int,
    var row: Int = -1,
    var isStaggered: Boolean = false
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // The position is used only by the non-staggered branch.
        val itemPosition = parent.getChildAdapterPosition(view)

        if (isStaggered) {
            // When isStaggered is true, the views must carry StaggeredGridLayoutManager layout
            // params for this cast to succeed.
            val lp = view.layoutParams as StaggeredGridLayoutManager.LayoutParams
            when {
                lp.spanIndex == 0 -> outRect.right = offset / 2
                // This range is empty when row is below 3, so with row 2 only the first and last
                // branches apply.
                lp.spanIndex in 1..(row - 2) -> {
                    outRect.left = offset / 2
                    outRect.right = offset / 2
                }
                lp.spanIndex == row - 1 -> outRect.left = offset / 2
            }
        } else {
            // With row 1 there are no side gaps, and with -1 every item gets the full offset on
            // its right.
            when (row) {
                1 -> { //一行一个
                }
                -1 -> //没有指定一行几个
                    outRect.right = offset
                else -> {
                    // With row 4 and offset 20, position 6 gives 6 % 4 = 2, a middle column, so it
                    // gets 10 on each side. An odd offset such as 21 is cut to 10 by integer
                    // division.
                    if (itemPosition % row == 0) {
                        outRect.right = offset / 2
                    } else if (itemPosition % row > 0
                        && itemPosition % row < row - 1
                    ) {
                        outRect.left = offset / 2
                        outRect.right = offset / 2
                    } else if (itemPosition % row == row - 1) {
                        outRect.left = offset / 2
                    }
                }
            }
        }
        // The bottom gap is applied to every item, the last row included.
        outRect.bottom = offset
    }
}
