/*
 * Scroll listener for a staggered grid. After each scroll event it posts a task that recomputes
 * span assignments and item decorations, unless the config has a single row.
 */
package com.valvito.canshowing.uilib.utils

import android.os.Handler
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.valvito.canshowing.uilib.bean.ThemeBean

class TabListScrollListener(private var recycler: RecyclerView, private var config: ThemeBean) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Posting defers the work until after the current scroll pass. Handler() binds to the
        // calling thread's looper.
        Handler().post(Runnable {
            if (config.config.row != 1) {
                // The cast assumes a StaggeredGridLayoutManager whenever row is not 1.
                val layoutManager = recycler.layoutManager as StaggeredGridLayoutManager
                layoutManager.invalidateSpanAssignments()
                recycler.invalidateItemDecorations()
            }
        })
    }
}
