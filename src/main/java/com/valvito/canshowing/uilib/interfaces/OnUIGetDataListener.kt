/*
 * Declares one callback that receives a theme id, a theme type and one MenuBean item.
 */
package com.valvito.canshowing.uilib.interfaces

import com.valvito.canshowing.uilib.bean.MenuBean

interface OnUIGetDataListener {
    fun onGetData(themeId: String, themeType: String, data: MenuBean)
}
