/*
 * Holds page styling and header settings as serializable strings, with every field defaulted so a
 * page can be built from partial values.
 */
package com.valvito.canshowing.uilib.bean

import java.io.Serializable

/**
 * Colors are hex strings: backColor defaults to #C9C9C9, baseColor to the eight-digit #00000000
 * and fontColor to #000000, while every other field defaults to an empty string.
 */
class PageBean(var backImg: String = "", var title: String = "", var backImgType: String = "", var backColor: String = "#C9C9C9",
               var baseColor: String = "#00000000", var fontColor: String = "#000000", var headerRight: String = "",
               var headerRightAction: String = "", var selectionBackUrl: String = "", var vipIcon: String = "", var newIcon: String = "",
               var hotIcon: String = "", var descIcon: String = "") : Serializable {

    override fun toString(): String {
        return "PageBean(backImg='$backImg', title='$title', backImgType='$backImgType', backColor='$backColor', baseColor='$baseColor', fontColor='$fontColor', headerRight='$headerRight', headerRightAction='$headerRightAction', selectionBackUrl='$selectionBackUrl', vipIcon='$vipIcon', newIcon='$newIcon', hotIcon='$hotIcon', descIcon='$descIcon')"
    }

}
