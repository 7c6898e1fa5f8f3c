/*
 * Concrete activity that inflates its view binding and points all six broadcast actions at one
 * class looked up by name. It uses no raw config and turns on double-press back to finish. It logs
 * the data the generated view reports through onGetData.
 */
package com.valvito.canshowing.uilib.activity

import android.os.Bundle
import android.util.Log
import android.widget.RelativeLayout

import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.databinding.ActivityUiMainBinding

class MainUIActivity: BaseLibUIActivity() {

    private var TAG = toString()
    private lateinit var binding: ActivityUiMainBinding

    override fun configDoubleClickBack(): Boolean = true

    /**
     * Class.forName runs on every call, and the base calls each of these twice during
     * registration.
     */
    override fun configMoreClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configEffectClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configSingleClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configMultiClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configHeaderRightClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    override fun configRemoteClass(): Class<*> {
        return Class.forName("com.mh.kexiu.uilib.TestActivity")
    }

    /**
     * Returning 0 makes the base skip the raw file, so only saved or remote configs can be shown.
     */
    override fun localJsonRawId(): Int {
        return 0
    }

    override fun remoteUrl(): String {
        return "http://config.example/services/config/getConfig"
    }

    /**
     * binding is lateinit and set after super.onCreate; the base first reads this when its timer
     * fires, after inflation.
     */
    override fun containerView(): RelativeLayout {
        return binding.uiLlMain
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityUiMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * Logs the theme id, theme type and data under the tag clickToGetData.
     */
    override fun onGetData(themeId: String, themeType: String, data: MenuBean) {
        Log.e("clickToGetData",
            "themeId=$themeId,themeType=$themeType,data=$data"
        )
    }
}
