package com.valvito.canshowing.uilib.utils

import androidx.appcompat.app.AppCompatActivity
import com.valvito.canshowing.uilib.adapter.BaseAdapter
import com.valvito.canshowing.uilib.bean.ThemeBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Loads the tab's data once if it is missing, then hands it to the adapter on the UI thread.
 */
internal class TabDataLoader(private var config: ThemeBean, private var pos: Int,private var context: AppCompatActivity, private val adapter: BaseAdapter) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Both null and empty lists count as missing, so an empty result is fetched again on the
        // next call.
        if (config.contentList[pos].data == null || (config.contentList[pos].data != null && config.contentList[pos].data.isEmpty())) {
            val res = scope.async {
                // The -1 argument goes to requestData as given; the tag id picks the tab's
                // content.
                DataUtils.requestData(context, config.contentBackUpUrl, -1, config.contentList[pos].tagid)
            }
            config.contentList[pos].data = res.await().toMutableList()
        }
        // Even cached data is added again, so the caller should clear the adapter first.
        context.runOnUiThread { adapter.addData(config.contentList[pos].data) }
    }
}
