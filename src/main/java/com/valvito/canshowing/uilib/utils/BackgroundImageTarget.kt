/*
 * Glide target that sets the loaded drawable as the background of the given RelativeLayout once
 * the image is ready.
 */
package com.valvito.canshowing.uilib.utils

import android.graphics.drawable.Drawable
import android.widget.RelativeLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class BackgroundImageTarget(private var uiLlMain: RelativeLayout): SimpleTarget<Drawable>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        uiLlMain.background = resource;
    }
}
