/*
 * Click handler for a grid, invoked with the tapped position. It takes that entry from the theme's
 * contentList and hands it to actionDirect as both item and source data.
 */
package com.valvito.canshowing.uilib.utils

import androidx.appcompat.app.AppCompatActivity
import com.valvito.canshowing.uilib.bean.ThemeBean
import com.valvito.canshowing.uilib.interfaces.OnUIGetDataListener

internal class GridHItemClickListener(private var config: ThemeBean, private var utils: ModuleUtils, private var context: AppCompatActivity, private var uiGetDataListener: OnUIGetDataListener): (Int)-> Unit {
    override fun invoke(position: Int) {
        // position must lie within contentList, or the lookup throws.
        utils.actionDirect(
            context,
            config,
            config.contentList[position],
            config.contentList[position],
            uiGetDataListener
        )
    }
}
