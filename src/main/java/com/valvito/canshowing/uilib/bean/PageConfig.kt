/*
 * Groups a page's theme list, page styling and version number into one serializable configuration.
 */
package com.valvito.canshowing.uilib.bean

import java.io.Serializable

class PageConfig(var themes: MutableList<ThemeBean>, var page: PageBean, var version: Int) : Serializable {
    override fun toString(): String {
        return "PageConfig(themes=$themes, page=$page, version='$version')"
    }
}
