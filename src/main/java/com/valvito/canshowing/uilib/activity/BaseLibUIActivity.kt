/*
 * Base activity that builds its main view from a page configuration. It can load that
 * configuration from three places: a raw JSON resource, a copy saved in shared preferences, and a
 * remote request. onCreate registers a broadcast receiver for each target activity the subclass
 * configures, then starts a worker thread to load the configurations. A four-second timer then
 * picks one configuration on the UI thread and hands it to ModuleUtils.addMainView. The three
 * config fields are written by that worker thread and read on the UI thread. onDestroy unregisters
 * every receiver that was stored.
 */
package com.valvito.canshowing.uilib.activity

import android.content.BroadcastReceiver
import android.os.Bundle
import android.os.CountDownTimer
import android.view.KeyEvent
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.valvito.canshowing.uilib.bean.PageConfig
import com.valvito.canshowing.uilib.broadcast.BroadcastAction
import com.valvito.canshowing.uilib.broadcast.BroadcastRegister
import com.valvito.canshowing.uilib.interfaces.OnScrollEndListener
import com.valvito.canshowing.uilib.interfaces.OnUIGetDataListener
import com.valvito.canshowing.uilib.utils.DataUtils
import com.valvito.canshowing.uilib.utils.FileUtils
import com.valvito.canshowing.uilib.utils.ModuleUtils
import com.valvito.canshowing.uilib.utils.SPUtils

/**
 * Subclasses provide the target classes, the config sources and the container. This activity also
 * acts as the OnUIGetDataListener passed to addMainView, so subclasses must implement onGetData.
 */
abstract class BaseLibUIActivity : AppCompatActivity(), OnUIGetDataListener {

    //存本地id转化bean
    @Volatile private var basePageConfig: PageConfig? = null
    //远程的bean
    @Volatile private var remotePageConfig: PageConfig? = null
    //存sp中的bean
    @Volatile private var savedPageConfig: PageConfig? = null

    //广播注册
    private var moreBroadcastReceiver: BroadcastReceiver? = null
    /**
     * Each receiver field stays null when its config method returns null, so onDestroy skips it.
     */
    private var effectBroadcastReceiver: BroadcastReceiver? = null
    private var singleBroadcastReceiver: BroadcastReceiver? = null
    private var multiBroadcastReceiver: BroadcastReceiver? = null
    private var headerRightBroadcastReceiver: BroadcastReceiver? = null
    private var remoteBroadcastReceiver: BroadcastReceiver? = null


    /**
     * 配置双击返回
     */
    abstract fun configDoubleClickBack(): Boolean
    /**
     * 配置more返回Activity
     */
    abstract fun configMoreClass(): Class<*>?
    /**
     * 配置效果返回Activity
     */
    abstract fun configEffectClass(): Class<*>?

    /**
     * 配置单独返回Activity
     */
    abstract fun configSingleClass(): Class<*>?
    /**
     * 配置多个返回Activity
     */
    abstract fun configMultiClass(): Class<*>?
    /**
     * 配置头部右侧返回Activity
     */
    abstract fun configHeaderRightClass(): Class<*>?
    /**
     * 配置远程返回Activity
     */
    abstract fun configRemoteClass(): Class<*>?

    /**
     * 配置本地master
     */
    abstract fun localJsonRawId(): Int

    /**
     * 配置远程配置地址
     */
    abstract fun remoteUrl(): String

    /**
     * The layout that receives the generated main view and any loaded-more content. It is first
     * read when the timer finishes, so it must be ready by then.
     */
    abstract fun containerView(): RelativeLayout

    /**
     * Registers one receiver per broadcast action; each step does nothing when its target class is
     * null.
     */
    private fun registerAllTarget() {
        registerMoreTarget()
        registerEffectTarget()
        registerSingleTarget()
        registerMultiTarget()
        registerHeaderRightTarget()
        registerRemoteTarget()
    }
    //配置了目标Activity才注册
    private fun registerMoreTarget() {
        // The config method is called again for the argument. The receiver that registerAction
        // returns is kept so onDestroy can unregister it.
        configMoreClass()?.let {
            moreBroadcastReceiver =
                BroadcastRegister.registerAction(this, BroadcastAction.ACTION_MORE, configMoreClass()!!)
        }
    }
    private fun registerEffectTarget() {
        configEffectClass()?.let {
            effectBroadcastReceiver =
                BroadcastRegister.registerAction(this, BroadcastAction.ACTION_EFFECT, configEffectClass()!!)
        }
    }

    private fun registerSingleTarget() {
        configSingleClass()?.let {
            singleBroadcastReceiver =
                BroadcastRegister.registerAction(this, BroadcastAction.ACTION_SINGLE, configSingleClass()!!)
        }
    }

    private fun registerMultiTarget() {
        configMultiClass()?.let {
            multiBroadcastReceiver =
                BroadcastRegister.registerAction(this, BroadcastAction.ACTION_MULTI, configMultiClass()!!)
        }
    }
    private fun registerHeaderRightTarget() {
        configHeaderRightClass()?.let {
            headerRightBroadcastReceiver =
                BroadcastRegister.registerAction(this, BroadcastAction.ACTION_HEADER_RIGHT, configHeaderRightClass()!!)
        }
    }

    private fun registerRemoteTarget() {
        configRemoteClass()?.let {
            remoteBroadcastReceiver =
                BroadcastRegister.registerAction(this, BroadcastAction.ACTION_REMOTE, configRemoteClass()!!)
        }
    }

    /**
     * Runs before a subclass's own onCreate body when the subclass calls super first, so
     * registration and loading start before its layout is inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerTargetsAndLoadConfigs()

        // Ticks every 100 ms, but only onFinish acts. After 4000 ms it uses whatever configs the
        // loader thread has set by then; nothing here waits for that thread.
        object : CountDownTimer(4000L, 100) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                runOnUiThread {
                    val pageConfig = getPageConfig()
                    // If no source produced a config, no view is added.
                    if(pageConfig != null) {
                        ModuleUtils.addMainView(
                            this@BaseLibUIActivity,
                            pageConfig,
                            containerView(),
                            this@BaseLibUIActivity,
                            object: OnScrollEndListener{
                                override fun onScrollEnd() {
                                    // When the user scrolls to the end, loadMore gets an empty
                                    // list, the same container and the chosen config's themes.
                                    ModuleUtils.loadMore(
                                        arrayListOf(),
                                        containerView(),
                                        pageConfig.themes
                                    )
                                }
                            }
                        )
                    }
                }
            }
        }.start()
    }

    /**
     * Receivers are registered on the calling thread; the raw-file, preferences and network reads
     * run on a new plain thread.
     */
    private fun registerTargetsAndLoadConfigs() {
        registerAllTarget()
        Thread {
            // A raw id of 0 means there is no local master file, so basePageConfig stays null.
            if (localJsonRawId() != 0) {
                val masterText: String = FileUtils.getTextFromRaw(this, localJsonRawId())
                this.basePageConfig =
                    Gson().fromJson<PageConfig>(masterText, PageConfig::class.java)
            }
            // Preferences are keyed by the concrete subclass's class name, so each subclass keeps
            // its own saved config.
            val libConfigStr = SPUtils.getLibConfig(this, this::class.java.name)
            if(libConfigStr.isNotEmpty()){
                this.savedPageConfig = Gson().fromJson<PageConfig>(libConfigStr, PageConfig::class.java)
            }
            // Sends the saved version as a string, or an empty string when nothing is saved.
            remotePageConfig = DataUtils.requestConfig(
                this,
                remoteUrl(),
                this::class.java.name,
                savedPageConfig?.version?.toString()?:""
            )
        }.start()
    }

    /**
     * The remote config wins over the saved one, and the saved one over the base one. The local
     * version is the saved version, or -1 when nothing is saved. If it differs from the remote
     * version, the remote JSON is saved so the next launch loads it as the saved config. Example:
     * saved 3, remote 4 → remote is stored and returned. Saved 4, remote 4 → nothing is written
     * and remote is returned. No remote and no saved → base.
     */
    private fun getPageConfig(): PageConfig? {
        var resultConfig = basePageConfig
        val localVersion = if(savedPageConfig != null) {
            resultConfig = savedPageConfig
            savedPageConfig!!.version
        } else -1

        if(remotePageConfig != null) {
            if(localVersion != remotePageConfig!!.version) {
                //不一致 说明版本有更新
                SPUtils.putLibConfig(
                    this,
                    this::class.java.name,
                    Gson().toJson(remotePageConfig)
                )
            }
            resultConfig = remotePageConfig
        }
        return resultConfig
    }

    /**
     * Time of the last counted back press. Starting at -1 makes the first press always count as a
     * first press.
     */
    private var firstClickTime : Long = -1L
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(configDoubleClickBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            val now = System.currentTimeMillis()
            // More than 2000 ms after the recorded press, this shows the toast, records the time
            // and consumes the key. Within 2000 ms it calls finish and then falls through to
            // super. Example: presses at 0 ms and 1500 ms finish the activity.
            if(now - firstClickTime > 2000) {
                Toast.makeText(this@BaseLibUIActivity, "Double click to finish!!", Toast.LENGTH_SHORT).show()
                firstClickTime = now
                return true
            } else finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Glide.with throws for a destroyed activity. The isDestroyed check and the catch keep
     * onDestroy running to the unregister calls.
     */
    override fun onDestroy() {
        try {
            if(!isDestroyed) {
                Glide.with(this).pauseRequests()
                Glide.with(this).pauseAllRequests()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

        // Only receivers that were actually registered are non-null here, and each is unregistered
        // before super.onDestroy.
        moreBroadcastReceiver?.let { unregisterReceiver(it) }
        effectBroadcastReceiver?.let { unregisterReceiver(it) }
        singleBroadcastReceiver?.let { unregisterReceiver(it) }
        multiBroadcastReceiver?.let { unregisterReceiver(it) }
        headerRightBroadcastReceiver?.let { unregisterReceiver(it) }
        remoteBroadcastReceiver?.let { unregisterReceiver(it) }

        super.onDestroy()
    }
}
