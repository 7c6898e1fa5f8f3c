/*
 * Full-screen overlay inflated from the loading_ad layout and shown while a reward ad loads. All
 * three constructors inflate it the same way.
 */
package com.cydavan.cartoon.faceapp.anime.aiprocess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydavan.cartoon.faceapp.anime.R;

public class LoadindAdView extends ConstraintLayout {

    private Context mContext;

    public LoadindAdView(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
    }

    public LoadindAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
    }

    public LoadindAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        initView(context);
    }


    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loading_ad, this, true);
    }

    public void show(){
        setVisibility(VISIBLE);
    }

    public boolean isShow(){

        return (getVisibility() == VISIBLE);
    }

    /**
     * The hide is posted, while show acts at once. So isShow still returns true right after hide
     * until the posted runnable runs. INVISIBLE keeps the view's layout space.
     */
    public void hide(){
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        });

    }


}
