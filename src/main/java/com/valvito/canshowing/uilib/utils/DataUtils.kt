/*
 * Fetches remote page configuration and menu content with blocking OkHttp calls, showing the
 * shared loading dialog from ActivityUtils while they run. requestConfig posts the package, page
 * name and version, turns the first returned entry into a PageConfig, fills each theme's content
 * through requestData, and then stores the result with SPUtils. requestData returns the parsed
 * MenuBean list, or an empty list. Both must run off the main thread and need an Activity as
 * context, since they cast it to post toasts and dialog work to the UI thread.
 */
package com.valvito.canshowing.uilib.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvito.canshowing.uilib.bean.BaseCallback
import com.valvito.canshowing.uilib.bean.DataBean
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.PageConfig
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

object DataUtils {
    /**
     * Returns the filled PageConfig, or null after an HTTP error, an exception, or an empty data
     * list; the first two cases also show a toast.
     */
    fun requestConfig(context: Context, url: String, pageName: String, version: String): PageConfig? {
        ActivityUtils.showLoadingDialog(context)
        val json = JSONObject()
        json.put("packageName", context.packageName)
        json.put("pageName", pageName)
        json.put("version", version)
        // Each call builds its own client with 3-second connect, write and read timeouts.
        val client = OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        val requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        try {
            val request = Request.Builder().url(url).post(requestBody).build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                // The anonymous TypeToken subclass keeps the generic argument, so Gson can parse
                // the data list as DataBean items.
                val token = object : TypeToken<BaseCallback<DataBean>>() {}.type
                val result: BaseCallback<DataBean> = Gson()
                    .fromJson(response.body()!!.string(), token)
                Log.e("Response", Gson().toJson(result))
                // Only the first entry is used; an empty list falls through to the final dialog
                // close and the null return.
                if (result.data.size > 0) {
                    val bean = DataBean.getPageConfig(result.data[0])
                    runBlocking {
                        bean.themes.forEach {
                            if (it.contentUrl != "") {
                                var contentResult: List<MenuBean>? = null
                                // Awaiting right after async makes the themes load one at a time,
                                // in list order; each requestData call replaces and then closes
                                // the shared loading dialog.
                                val deferredJob = async {
                                    contentResult =
                                        requestData(context, it.contentUrl)
                                }
                                deferredJob.await()
                                // requestData is declared to return a non-null list, so
                                // contentResult is set once the await finishes.
                                it.contentList = contentResult!!
                            }
                        }
                    }
                    ActivityUtils.closeLoadingDialog(context)
                    Log.e("result", Gson().toJson(bean))
                    // The stored value is the config's JSON, including the fetched content lists,
                    // keyed by pageName.
                    SPUtils.putLibConfig(context, pageName, Gson().toJson(bean))
                    return bean
                }
            } else {
                response.close()
                (context as Activity).runOnUiThread {
                    Toast.makeText(context, "Base remote config request failed!", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            (context as Activity).runOnUiThread {
                Toast.makeText(context, "Base remote config request failed!", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        ActivityUtils.closeLoadingDialog(context)
        return null
    }

    /**
     * A page of -1 sends no paging fields, and a tag is appended to the URL as is. For example,
     * page 2 and tag 5 with a URL containing tags post {"page":2,"pageSize":10,"isAll":true} to
     * that URL with 5 added at the end.
     */
    fun requestData(context: Context, url: String, page: Int = -1, tag: String = ""): List<MenuBean> {
        var curUrl = url
        ActivityUtils.showLoadingDialog(context)
        val json = JSONObject()
        if (page != -1) {
            json.put("page", page)
            json.put("pageSize", 10)
        }
        if (curUrl.contains("tags")) {
            json.put("isAll", true)
        }
        if (tag != "") {
            curUrl += tag
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
        val requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString())
        try {
            val request = Request.Builder().url(curUrl).post(requestBody).build()
            val response = client.newCall(request).execute()
            if (response.isSuccessful) {
                val token = object : TypeToken<BaseCallback<MenuBean>>() {}.type
                val result: BaseCallback<MenuBean> = Gson()
                    .fromJson(response.body()!!.string(), token)
                ActivityUtils.closeLoadingDialog(context)
                // A parsed response whose isSuccess is false falls through to the empty list.
                if (result.isSuccess) return result.data
            } else {
                response.close()
                (context as Activity).runOnUiThread {
                    Toast.makeText(context, "Content request failed!Try again later!", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            (context as Activity).runOnUiThread {
                Toast.makeText(context, "Content request failed!Try again later!", Toast.LENGTH_SHORT)
                    .show()
            }
        }
        ActivityUtils.closeLoadingDialog(context)
        return arrayListOf()
    }
}
