/*
 * Turns a corner style name into a Glide load that draws a remote image into an ImageView, either
 * unchanged, with rounded corners, or cropped to a circle. The enum pairs each style with a
 * numeric code and a name, and the private lookups resolve either key, falling back to SQUARE.
 * loadCorner resolves the style from its name and then builds one of six Glide requests, one still
 * and one animated GIF per style. All six share the same placeholder and error drawable and set
 * the loaded drawable on the view themselves instead of using the target's default handling.
 */
package com.valvito.canshowing.uilib.enums

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.valvito.canshowing.uilib.R

enum class CornerEnum(private var code: Int?, private var type: String) {
    SQUARE(0, "square"),
    CORNER(1, "corner"),
    ROUND(2, "round");

    companion object {
        /**
         * Walks the entries in declaration order, checking the code and then the name of each. The
         * unused key is passed as null or "", which no entry holds, so only the real key decides
         * the result. No match, such as "oval" or code 7, gives SQUARE rather than null.
         */
        private fun getCornerType(code: Int? = null, type: String = ""): CornerEnum {
            for (ce in values()) {
                if (ce.code == code) {
                    return ce
                } else if (ce.type == type) {
                    return ce
                }
            }
            return SQUARE
        }

        private fun getCornerType(type: String = ""): CornerEnum {
            return getCornerType(null, type)
        }

        /**
         * Public lookup by code only; for example, 2 gives ROUND and null gives SQUARE.
         */
        fun getCornerType(code: Int? = null): CornerEnum {
            return getCornerType(code, "")
        }

        fun loadCorner(context: Context, cornerType: String, url: String, target: ImageView, isGif: Boolean = false) {
            // The context must be an Activity, since the cast throws otherwise; Glide.with then
            // binds the request to that Activity's lifecycle.
            val activity = context as Activity
            // Glide rejects loads for a destroyed Activity, so in that case the method returns and
            // nothing is loaded.
            if (activity.isDestroyed) return
            // Unknown or empty style names resolve to SQUARE, so this when covers every case.
            when (getCornerType(cornerType)) {
                SQUARE -> {
                    if (isGif) {
                        // asGif makes Glide decode the URL as an animated GIF, so the target below
                        // receives a GifDrawable.
                        Glide.with(activity)
                                .asGif()
                                .placeholder(R.drawable.empty_logo)
                                .error(R.drawable.empty_logo)
                                .load(url)
                                .into(object : ImageViewTarget<GifDrawable>(target) {
                                    // setResource is abstract in ImageViewTarget and must be
                                    // implemented; here it simply places the drawable on the view,
                                    // or clears it when given null.
                                    override fun setResource(resource: GifDrawable?) = target.setImageDrawable(resource)
                                    // Overriding onResourceReady skips Glide's transition and its
                                    // automatic start of animated drawables, so the GIF is set to
                                    // loop without end and is started here by hand.
                                    override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                                        resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                                        target.setImageDrawable(resource)
                                        resource.start()
                                    }
                                })
                    } else {
                        Glide.with(activity)
                                .load(url)
                                .placeholder(R.drawable.empty_logo)
                                .error(R.drawable.empty_logo)
                                .into(object : DrawableImageViewTarget(target) {
                                    // Sets the loaded drawable directly, skipping any transition
                                    // that the default DrawableImageViewTarget handling would run.
                                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                        target.setImageDrawable(resource)
                                    }
                                })
                    }
                }
                CORNER -> {
                    // RoundedCorners takes its radius in pixels, so the corners are 16 px whatever
                    // the screen density; the same options are applied to both the GIF and the
                    // still request.
                    val options = RequestOptions.bitmapTransform(RoundedCorners(16))
                    if (isGif) {
                        Glide.with(activity)
                                .asGif()
                                .load(url)
                                .apply(options)
                                .placeholder(R.drawable.empty_logo)
                                .error(R.drawable.empty_logo)
                                .into(object : ImageViewTarget<GifDrawable>(target) {
                                    override fun setResource(resource: GifDrawable?) = target.setImageDrawable(resource)
                                    override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                                        resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                                        target.setImageDrawable(resource)
                                        resource.start()
                                    }
                                })
                    } else {
                        Glide.with(activity)
                                .load(url)
                                .apply(options)
                                .placeholder(R.drawable.empty_logo)
                                .error(R.drawable.empty_logo)
                                .into(object : DrawableImageViewTarget(target) {
                                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                        target.setImageDrawable(resource)
                                    }
                                })
                    }
                }
                // circleCrop crops the image to a circle in both the GIF and the still branch.
                ROUND -> {
                    if (isGif) {
                        Glide.with(activity)
                                .asGif()
                                .placeholder(R.drawable.empty_logo)
                                .error(R.drawable.empty_logo)
                                .load(url)
                                .circleCrop()
                                .into(object : ImageViewTarget<GifDrawable>(target) {
                                    override fun setResource(resource: GifDrawable?) = target.setImageDrawable(resource)
                                    override fun onResourceReady(resource: GifDrawable, transition: Transition<in GifDrawable>?) {
                                        resource.setLoopCount(GifDrawable.LOOP_FOREVER)
                                        target.setImageDrawable(resource)
                                        resource.start()
                                    }
                                })
                    } else {
                        Glide.with(activity)
                                .load(url)
                                .circleCrop()//圆形
                                .placeholder(R.drawable.empty_logo)
                                .error(R.drawable.empty_logo)
                                .into(object : DrawableImageViewTarget(target) {
                                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                        target.setImageDrawable(resource)
                                    }
                                })
                    }
                }
            }
        }
    }

    override fun toString(): String {
        return "ThemeEnum(code=$code, type=$type)"
    }

}
