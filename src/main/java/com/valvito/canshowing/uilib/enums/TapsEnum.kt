/*
 * Maps a tag string to its enum entry.
 */
package com.valvito.canshowing.uilib.enums

enum class TapsEnum(private var tap: String) {
    VIP("vip"),
    NEW("new"),
    HOT("hot");

    companion object {
        /**
         * Matches exactly and case-sensitively; for example, "hot" gives HOT, while anything else,
         * such as "Hot", returns null.
         */
        fun getTap(tap: String): TapsEnum? {
            for (te in values()) {
                if (te.tap == tap) {
                    return te
                }
            }
            return null
        }
    }
}
