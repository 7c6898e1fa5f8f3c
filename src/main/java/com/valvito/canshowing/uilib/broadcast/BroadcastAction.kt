/*
 * Holds the action strings that BroadcastSend sends and registerAction filters on. All of them
 * share the same prefix.
 */
package com.valvito.canshowing.uilib.broadcast

object BroadcastAction {
    const val ACTION_SINGLE="com.canshowing.ACTION_SINGLE"//radio
    const val ACTION_MULTI="com.canshowing.ACTION_MULTI"//checkbox
    const val ACTION_REMOTE="com.canshowing.ACTION_REMOTE"//跳转三方app以及获取字段
    const val ACTION_HEADER_RIGHT="com.canshowing.ACTION_HEADER_RIGHT"//右侧文字
    const val ACTION_ORIGIN_DATA="com.canshowing.ACTION_ORIGIN_DATA"//获取原始的recycileview绑定的数据
    const val ACTION_EFFECT="com.canshowing.ACTION_EFFECT"//特效
    const val ACTION_ADV="com.canshowing.ACTION_ADV"//通告
    const val ACTION_MORE="com.canshowing.ACTION_MORE"//更多按钮触发action
}
