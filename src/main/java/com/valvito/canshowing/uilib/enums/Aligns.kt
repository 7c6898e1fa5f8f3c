/*
 * Integer alignment codes: -1 means no alignment, 0 bottom, 1 top.
 */
package com.valvito.canshowing.uilib.enums

object Aligns {
    const val ALIGN_NONE = -1
    const val ALIGN_BOTTOM = 0
    const val ALIGN_TOP = 1
}
