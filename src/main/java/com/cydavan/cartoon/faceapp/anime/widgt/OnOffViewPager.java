package com.cydavan.cartoon.faceapp.anime.widgt;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The home screen's pager of effect group pages, set up from its layout.
 */
public class OnOffViewPager extends ViewPager {

    public OnOffViewPager(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public OnOffViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
