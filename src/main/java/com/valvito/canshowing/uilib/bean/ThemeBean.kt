/*
 * Describes one themed UI section as Serializable values: ids, image and content URLs, height and
 * alignment, title and "more" labels with action strings, a MenuBean list and a nested ConfigBean
 * of carousel, grid and spacing settings. Every property has a default, so an empty instance can
 * be built and filled in later.
 */
package com.valvito.canshowing.uilib.bean

import android.view.ViewGroup
import com.valvito.canshowing.uilib.enums.Aligns
import java.io.Serializable

/**
 * Height defaults to ViewGroup.LayoutParams.WRAP_CONTENT and align to Aligns.ALIGN_NONE. Each
 * instance built without a contentList gets its own new empty ArrayList.
 */
class ThemeBean(var id: String = "",
                var type: String = "",
                var contentUrl: String = "",
                var contentBackUpUrl: String = "",
                var backImgUrl: String = "",
                var fontColor: String = "",
                var height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
                var align: Int = Aligns.ALIGN_NONE,
                var title: String = "",
                var more: String = "",
                var moreAction:String="",
                var itemAction:String="",
                var contentList: List<MenuBean> = ArrayList(),
                var config: ConfigBean = ConfigBean()) : Serializable {

    /**
     * ConfigBean also implements Serializable because ThemeBean serializes its config field along
     * with it.
     */
    class ConfigBean : Serializable {
        var loopTime: Long = 3 * 1000//轮播时间
        var auto: Boolean = true//是否自动轮播
        var row: Int = -1 //行数
        var col: Int = -1 //列数
        var cornerType: String = "square"//square-直角 round  rect
        var desc: String = ""//描述
        var innerDivider: Int = 4//内部水平分割宽度
        var horizontalMargin:Int=4//水平margin
        var verticalMargin:Int=4//垂直margin
        var horizontalPadding:Int=4//水平padding
        var verticalPadding:Int=4//垂直padding
        /**
         * galleryType, panType, nameShow and tabDown are val, so Kotlin code can read their
         * defaults but not reassign them.
         */
        val galleryType:Int=0//单列滚动方向[水平水平,垂直水平]，多列[水平水平，垂直交错]
        val panType:String="left"//多列时填充顺序,left-left,right-right,center-center
        val nameShow:Boolean=false
        val tabDown:Boolean=false
        override fun toString(): String {
            return "ConfigBean(loopTime=$loopTime, auto=$auto, row=$row, col=$col, cornerType='$cornerType', desc='$desc', innerDivider=$innerDivider, horizontalMargin=$horizontalMargin, verticalMargin=$verticalMargin, horizontalPadding=$horizontalPadding, verticalPadding=$verticalPadding, galleryType=$galleryType, panType='$panType')"
        }


    }

    override fun toString(): String {
        return "ThemeBean(id='$id', type='$type', contentUrl='$contentUrl', contentBackUpUrl='$contentBackUpUrl', backImgUrl='$backImgUrl', height=$height, align=$align, title='$title', more='$more', moreAction='$moreAction', contentList=$contentList, config=$config)"
    }


}
