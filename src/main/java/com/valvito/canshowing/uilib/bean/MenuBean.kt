/*
 * Describes one serializable menu entry, which can nest child entries through its own data list to
 * form a tree.
 */
package com.valvito.canshowing.uilib.bean

import com.valvito.canshowing.uilib.enums.ActionEnum
import java.io.Serializable

/**
 * Defaults let callers leave out effectsName, name, tap and extraData; action defaults to the type
 * string of ActionEnum.EFFECT, and each instance gets its own new empty ArrayList for data.
 */
class MenuBean(var effectsId: String, var effectsName: String = "", var tagid: String, var name: String = "", var md5: String,
               var width: String, var height: String, var zipFileOssUri: String, var iconOssUri: String, var displayOssUri: String,
               var modelPicNum: Int, var modelVedioNum: Int, var minsdk: Int, var isfree: Int, var isself: Int,
               var bannerUrl: String, var effectUrl: String, var tap: String = "", var descEnabled: Boolean = false,
               var action: String = ActionEnum.EFFECT.type, var extraData: String = "", var data: MutableList<MenuBean> = ArrayList<MenuBean>()) : Serializable {

    /**
     * Prints every property, including data, whose children print through their own toString in
     * turn.
     */
    override fun toString(): String {
        return "MenuBean(effectsId='$effectsId', effectsName='$effectsName', tagid='$tagid', name='$name', md5='$md5', width='$width', height='$height', zipFileOssUri='$zipFileOssUri', iconOssUri='$iconOssUri', displayOssUri='$displayOssUri', modelPicNum=$modelPicNum, modelVedioNum=$modelVedioNum, minsdk=$minsdk, isfree=$isfree, isself=$isself, bannerUrl='$bannerUrl', effectUrl='$effectUrl', tap='$tap', descEnabled=$descEnabled, action='$action', extraData='$extraData', data=$data)"
    }
}
