/*
 * Glide target that applies a loaded drawable as a background. It goes either on the view itself
 * or, in tab mode, on its third child.
 */
package com.valvito.canshowing.uilib.utils

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

class BaseConfigBackImgTarget(private var isTab: Boolean, private var view: View) : SimpleTarget<Drawable>() {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        if (isTab) {
            // With two or fewer children the drawable is dropped. In tab mode the view must be a
            // RelativeLayout, or the cast throws.
            if ((view as RelativeLayout).childCount > 2) {
                (view as RelativeLayout).getChildAt(2).background = resource
            }
        } else {
            view.background = resource
        }
    }

}
