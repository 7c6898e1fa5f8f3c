package com.valvito.canshowing.uilib.enums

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
         * Maps a type string to its broadcast action name. The match is case-sensitive, and an
         * unknown or empty type yields an empty string. CONFIG maps to the HEADER_RIGHT action and
         * DATA maps to ORIGIN_DATA, so the names do not always mirror the type.
         */
        fun getAction(action: String): String {
            return if (EFFECT.type == action) {
                "com.canshowing.ACTION_EFFECT"
            } else if (CONFIG.type == action) {
                "com.canshowing.ACTION_HEADER_RIGHT"
            } else if (MORE.type == action) {
                "com.canshowing.ACTION_MORE"
            } else if (SINGLE.type == action) {
                "com.canshowing.ACTION_SINGLE"
            } else if (MULTI.type == action) {
                "com.canshowing.ACTION_MULTI"
            } else if (ADV.type == action) {
                "com.canshowing.ACTION_ADV"
            } else if (DATA.type == action) {
                "com.canshowing.ACTION_ORIGIN_DATA"
            } else if (REMOTE.type == action) {
                "com.canshowing.ACTION_REMOTE"
            } else {
                ""
            }
        }
    }
}
