/*
 * Holds a list result together with a success flag and a message.
 */
package com.valvito.canshowing.uilib.bean

class BaseCallback<T>(var data: MutableList<T>, var isSuccess: Boolean, var message: String)
