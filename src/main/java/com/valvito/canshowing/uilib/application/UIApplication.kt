/*
 * Initializes the OkGo HTTP client with the given application context.
 */
package com.valvito.canshowing.uilib.application

import android.app.Application
import com.lzy.okgo.OkGo

object UIApplication {
    @JvmStatic
    fun initial(context: Application) {
        OkGo.getInstance()
                .init(context)
    }
}
