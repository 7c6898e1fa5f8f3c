/*
 * Sends an action as a broadcast. setPackage limits it to this app, and a MenuBean, when given, is
 * attached under TransferBean.EFFECT_DATA.
 */
package com.valvito.canshowing.uilib.broadcast

import android.content.Context
import android.content.Intent
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.TransferBean

object BroadcastSend {
    fun sendBroadcast(context: Context, action: String, data: MenuBean? = null) {
        val intent = Intent(action)
        intent.setPackage(context.packageName)
        if (data != null)
            intent.putExtra(TransferBean.EFFECT_DATA, data)
        context.sendBroadcast(intent)
    }
}
