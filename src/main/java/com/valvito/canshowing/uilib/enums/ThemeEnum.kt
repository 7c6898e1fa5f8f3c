/*
 * Identifies a theme by a numeric code and by a name string, with lookups that return null when
 * nothing matches.
 */
package com.valvito.canshowing.uilib.enums

enum class ThemeEnum(private var code: Int?, private var theme: String) {
    BANNER(0, "banner"),
    GRID(1, "grid"),
    GRID_H(2, "grid_h"),
    LIST(3, "list"),
    TAB_LIST(4, "tab_list"),
    PAN(5, "pan");

    companion object {
        /**
         * Checks the code and then the name of each entry. The unused key is null or "", which no
         * entry holds, so only the given key decides the result.
         */
        private fun getTheme(code: Int? = null, theme: String = ""): ThemeEnum? {
            for (te in values()) {
                if (te.code == code) {
                    return te
                } else if (te.theme == theme) {
                    return te
                }
            }
            return null
        }

        fun getTheme(theme: String = ""): ThemeEnum? {
            return getTheme(null, theme)
        }

        /**
         * For example, 4 gives TAB_LIST and 9 gives null.
         */
        fun getTheme(code: Int? = null): ThemeEnum? {
            return getTheme(code, "")
        }
    }

    override fun toString(): String {
        return "ThemeEnum(code=$code, theme=$theme)"
    }

}
