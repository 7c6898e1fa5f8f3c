/*
 * Declares one callback, onScrollEnd, which takes no arguments and returns nothing.
 */
package com.valvito.canshowing.uilib.interfaces

interface OnScrollEndListener {
    fun onScrollEnd()
}
