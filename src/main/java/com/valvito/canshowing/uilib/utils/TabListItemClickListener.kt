/*
 * Click handler for items in a tab's content list. The tapped position indexes the data of the tab
 * currently selected in tabAdapter. That entry is passed to actionDirect as both item and source.
 */
package com.valvito.canshowing.uilib.utils

import androidx.appcompat.app.AppCompatActivity
import com.valvito.canshowing.uilib.adapter.BaseAdapter
import com.valvito.canshowing.uilib.bean.ThemeBean
import com.valvito.canshowing.uilib.interfaces.OnUIGetDataListener

internal class TabListItemClickListener(private var config: ThemeBean, private var tabAdapter: BaseAdapter, private var utils: ModuleUtils, private var context: AppCompatActivity, private var uiGetDataListener: OnUIGetDataListener): (Int)-> Unit {

    override fun invoke(position: Int) {
        // Nothing happens when contentList, the selected entry or its data is null. position must
        // still fall within the data list.
        if (config.contentList != null) {
            if (config.contentList[tabAdapter.getSelection()] != null && config.contentList[tabAdapter.getSelection()].data != null) {
                utils.actionDirect(
                    context,
                    config,
                    config.contentList[tabAdapter.getSelection()].data[position],
                    config.contentList[tabAdapter.getSelection()].data[position],
                    uiGetDataListener
                )
            }
        }
    }
}
