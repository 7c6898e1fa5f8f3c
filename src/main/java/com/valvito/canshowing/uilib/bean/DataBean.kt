/*
 * Carries a config record whose content field holds the page configuration as JSON text.
 */
package com.valvito.canshowing.uilib.bean

import com.google.gson.Gson

class DataBean(var configid: String, var content: String, var description: String, var packageName: String, var pageName: String) {

    companion object {
        fun getPageConfig(data: DataBean): PageConfig {
            // Each call builds a new Gson instance and parses content into a PageConfig.
            return Gson().fromJson<PageConfig>(data.content, PageConfig::class.java)
        }
    }

}
