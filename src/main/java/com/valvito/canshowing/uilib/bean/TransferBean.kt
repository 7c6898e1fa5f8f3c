/*
 * Holds the extra key that BroadcastSend uses for MenuBean data.
 */
package com.valvito.canshowing.uilib.bean

/**
 * function 传输
 */
object TransferBean{
    const val EFFECT_DATA="effect"
}
