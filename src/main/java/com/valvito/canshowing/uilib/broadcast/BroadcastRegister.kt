/*
 * registerAction listens for one action and forwards each matching broadcast to an activity.
 * Register.onReceive retargets the received Intent to the given class and starts it.
 */
package com.valvito.canshowing.uilib.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * function 注册
 */
object BroadcastRegister{

    class Register(private val cls:Class<*>):BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            context?:return
            intent?:return
            // setClass keeps the action and extras, such as EFFECT_DATA, so the started activity
            // receives them.
            intent.setClass(context,cls)
            context.startActivity(intent)
        }

    }
    fun registerAction(context: Context,action:String,cls:Class<*>):Register{
        val filter=IntentFilter()
        filter.addAction(action)
        val register=Register(cls)
        // From Android 13 the receiver is registered as not exported, so only this app's
        // broadcasts reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(register, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(register, filter)
        }
        return register
    }
}
