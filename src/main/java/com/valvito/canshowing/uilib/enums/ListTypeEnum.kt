/*
 * A plain enum of five list kinds with no fields and no lookup.
 */
package com.valvito.canshowing.uilib.enums

enum class ListTypeEnum {
    LIST,
    TITLE_LIST,
    GRID,
    GRID_H,
    TEXT
}
