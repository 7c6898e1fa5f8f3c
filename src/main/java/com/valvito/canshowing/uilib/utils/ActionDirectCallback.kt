/*
 * Handles the result of a permission request for a menu item. Once every requested permission is
 * granted, it resolves an action and dispatches it. The action comes from the item first and the
 * theme second. When both are empty, it defaults to the EFFECT type. The origin-data action goes
 * back to the UI listener with the theme's id and type. Any other action is broadcast with the
 * source item. A partial grant or a denial shows a short toast instead.
 */
package com.valvito.canshowing.uilib.utils

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.hjq.permissions.OnPermissionCallback
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.ThemeBean
import com.valvito.canshowing.uilib.broadcast.BroadcastAction
import com.valvito.canshowing.uilib.broadcast.BroadcastSend
import com.valvito.canshowing.uilib.enums.ActionEnum
import com.valvito.canshowing.uilib.interfaces.OnUIGetDataListener

class ActionDirectCallback(var item: MenuBean, var themeBean: ThemeBean, var onUIGetDataListener: OnUIGetDataListener, var sourceData: MenuBean, private var context: AppCompatActivity) :
    OnPermissionCallback {
    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
        if (allGranted) {
            // This writes the default into item.action itself, so later reads of the item see
            // EFFECT.
            if ((item.action == null || item.action == "") && (themeBean.itemAction == null || themeBean.itemAction == "")) {
                item.action = ActionEnum.EFFECT.type
            }
            val action = ActionEnum.getAction(if (item.action != null && item.action != "") item.action else themeBean.itemAction)
            // Only here is sourceData passed to the listener rather than broadcast.
            if (action == BroadcastAction.ACTION_ORIGIN_DATA) {
                onUIGetDataListener.onGetData(themeBean.id, themeBean.type, sourceData)
            } else {
                BroadcastSend.sendBroadcast(context, action, sourceData)
            }
        } else {
            // runOnUiThread keeps the toast on the UI thread, whichever thread delivers the
            // callback.
            context.runOnUiThread {
                Toast.makeText(context, "Please allow all permissions and try again!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
        context.runOnUiThread {
            Toast.makeText(context, "Please allow all permissions and try again!", Toast.LENGTH_SHORT).show()
        }
    }
}
