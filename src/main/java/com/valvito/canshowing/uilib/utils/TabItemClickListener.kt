/*
 * Tab click handler that switches the content to the tapped tab. It empties the content adapter,
 * marks the tab selected with the page's selection background, then requests that tab's data.
 */
package com.valvito.canshowing.uilib.utils

import androidx.appcompat.app.AppCompatActivity
import com.valvito.canshowing.uilib.adapter.BaseAdapter
import com.valvito.canshowing.uilib.bean.PageBean
import com.valvito.canshowing.uilib.bean.ThemeBean

internal class TabItemClickListener(private var adapter: BaseAdapter, private var tabAdapter: BaseAdapter, private val pageBean: PageBean, private val utils: ModuleUtils, private val context: AppCompatActivity, private val config: ThemeBean): (Int)-> Unit {
    override fun invoke(position: Int) {
        // Clearing first removes the previous tab's items before new data arrives.
        adapter.clearData()
        tabAdapter.setSelection(position, pageBean.selectionBackUrl)
        utils.getTabData(context, position, config, adapter)
    }
}
