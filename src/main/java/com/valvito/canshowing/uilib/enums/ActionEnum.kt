/*
 * Maps a short action type string onto the BroadcastAction constant that the UI library broadcasts
 * for it. The enum only holds the accepted type strings, and getAction does the lookup.
 */
package com.valvito.canshowing.uilib.enums

import com.valvito.canshowing.uilib.broadcast.BroadcastAction

/**
 * Action 类型
 */
enum class ActionEnum(var type: String) {
    EFFECT("effect"),
    CONFIG("config"),
    MORE("more"),
    SINGLE("single"),
    MULTI("multi"),
    ADV("adv"),
    DATA("data"),
    REMOTE("remote");

    companion object {
        /**
         * Compares exactly and case-sensitively. For example, "more" gives ACTION_MORE and
         * "config" gives ACTION_HEADER_RIGHT, while any unknown string, including "MORE", yields
         * an empty string.
         */
        fun getAction(action: String): String {
            return if (EFFECT.type == action) {
                BroadcastAction.ACTION_EFFECT
            } else if (CONFIG.type == action) {
                BroadcastAction.ACTION_HEADER_RIGHT
            } else if (MORE.type == action) {
                BroadcastAction.ACTION_MORE
            } else if (SINGLE.type == action) {
                BroadcastAction.ACTION_SINGLE
            } else if (MULTI.type == action) {
                BroadcastAction.ACTION_MULTI
            } else if (ADV.type == action) {
                BroadcastAction.ACTION_ADV
            } else if (DATA.type == action) {
                BroadcastAction.ACTION_ORIGIN_DATA
            } else if (REMOTE.type == action) {
                BroadcastAction.ACTION_REMOTE
            } else {
                ""
            }
        }
    }
}
