/*
 * Banner adapter that shows each MenuBean's bannerUrl in the holder's ImageView. The image is
 * loaded through CornerEnum with the theme config's corner type.
 */
package com.valvito.canshowing.uilib.utils

import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.valvito.canshowing.uilib.bean.MenuBean
import com.valvito.canshowing.uilib.bean.ThemeBean
import com.valvito.canshowing.uilib.enums.CornerEnum
import com.youth.banner.holder.BannerImageHolder

class BannerImageAdapter(private val context: AppCompatActivity, private val config: ThemeBean, mDatas: List<MenuBean>) : com.youth.banner.adapter.BannerImageAdapter<MenuBean>(mDatas) {
    override fun onBindView(holder: BannerImageHolder, data: MenuBean, position: Int, size: Int) {
        // FIT_XY stretches the image to fill the view exactly, ignoring its aspect ratio.
        holder.imageView.scaleType = ImageView.ScaleType.FIT_XY
        CornerEnum.loadCorner(context, config.config.cornerType, data.bannerUrl, holder.imageView)
    }
}
