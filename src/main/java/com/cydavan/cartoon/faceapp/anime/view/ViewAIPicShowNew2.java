/*
 * Builds the screen that shows the user's chosen picture before an AI effect runs, inflating
 * view_ai_pic_show into this ConstraintLayout and wiring its buttons in initView. The host fills
 * it through setAIBitmapSrc, setPageTitle and setBtnTxt. It receives back, action-button and
 * Reselect clicks through the AIProcessClickListener passed to setViewClickCallBack, and each
 * click is dropped while no listener is set. The action button checks the network first; when
 * offline it shows a timed error banner and does not call the listener. The AIEffectBean given at
 * construction supplies the group and name used in the event keys and in the watch-ad tip text.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.interfaces.AIProcessClickListener;
import com.cydavan.cartoon.faceapp.anime.interfaces.NoDoubleClickListener;
import com.cydavan.cartoon.faceapp.anime.utils.AIViewConfig;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;
import com.cydavan.cartoon.faceapp.anime.utils.NetWorkUtil;

public class ViewAIPicShowNew2 extends ConstraintLayout {
    TextView tWatchAd;
    AIEffectBean proceedMaterial;
    View photpselector_tips;
    private Context mContext;
    private Bitmap mSrcBitmap;
    private ImageView enhanceSrcImage;
    private Button mBtnVerifyApply;
    View dialog_tips_error;
    TextView picshow_txt_error;
    View icon_free;

    private TextView empty_title;

    /**
     * The material is stored before initView runs, because the click handlers and event keys built
     * there read it.
     */
    public ViewAIPicShowNew2(Context context, AIEffectBean aiMaterial) {
        super(context);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    public ViewAIPicShowNew2(Context context, AttributeSet attrs, AIEffectBean aiMaterial) {
        super(context, attrs);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    public ViewAIPicShowNew2(Context context, AttributeSet attrs, int defStyleAttr, AIEffectBean aiMaterial) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    /**
     * Every view lookup happens here, so the show and hide helpers for the watch-ad tip, the free
     * icon and the photo-selector tip depend on this having run. Each constructor calls it last.
     */
    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_ai_pic_show, this, true);

        findViewById(R.id.view_back_processing).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aiViewClickListener != null) {
                    aiViewClickListener.onAIPicShowBackClick();
                }
            }
        });

        empty_title = findViewById(R.id.empty_title);


        enhanceSrcImage = findViewById(R.id.enhance_user_srcbitmap);

        mBtnVerifyApply = findViewById(R.id.btn_enhance_watch_ad);
        // The network check comes first and returns early. The Get and Retry branches only choose
        // which event label to report, and both fall through to onBtnVerifyClick. Any other button
        // text reports nothing but still reaches the listener. For example, with the network up
        // and the text "Retry", the handler reports "retry_click" under "ai_go_page_<group>" and
        // then calls the listener.
        mBtnVerifyApply.setOnClickListener(new NoDoubleClickListener(AIViewConfig.VIEW_CLICK_INTERNAL) {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!NetWorkUtil.isNetworkAvailable(mContext)) {
                    String noNetTip = mContext.getResources().getString(R.string.no_network_tip);
                    showErrorTip(noNetTip);
                    FlurryEventUtils.sendFlurryEvent("ai_popup", "gopage_error", "show");
                    FlurryEventUtils.sendFlurryEvent("ai_effect_request_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "request_FAIL_NONETWORK");
                    return;
                } else if ("Get".equals(ViewAIPicShowNew2.this.mBtnVerifyApply.getText())) {
                    FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "go_click");
                } else if ("Retry".equals(ViewAIPicShowNew2.this.mBtnVerifyApply.getText())) {
                    FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "retry_click");
                }
                if (aiViewClickListener != null) {
                    aiViewClickListener.onBtnVerifyClick();
                }
            }
        });



        tWatchAd = findViewById(R.id.text_watchad);
        // INVISIBLE keeps the tip's layout space, unlike GONE, so showing it later does not shift
        // the other views.
        tWatchAd.setVisibility(INVISIBLE);

        dialog_tips_error = findViewById(R.id.picshow_tips_error);
        picshow_txt_error = findViewById(R.id.picshow_txt_error);

        dialog_tips_error.setVisibility(View.GONE);

        photpselector_tips = findViewById(R.id.photpselector_tips);
        photpselector_tips.setVisibility(View.GONE);

        // The label is set in code here, which replaces whatever text the layout gives this
        // button.
        Button btn = findViewById(R.id.phtoseletor_gotit);
        btn.setText("Reselect");
        btn.setOnClickListener(new NoDoubleClickListener(AIViewConfig.VIEW_CLICK_INTERNAL) {
            @Override
            protected void onNoDoubleClick(View v) {
                FlurryEventUtils.sendFlurryEvent("ai_popup", "gopage_chooseimage_instroduce", "got");
                if (aiViewClickListener != null) {
                    aiViewClickListener.onReselectPic();
                }
            }
        });

        // Closing the tip only hides it and reports the close; the listener is not told.
        findViewById(R.id.phtoseletor_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePhotoSelectorTip();
                FlurryEventUtils.sendFlurryEvent("ai_popup", "gopage_chooseimage_instroduce", "close");
            }
        });

        icon_free = findViewById(R.id.icon_free);
        setIconFreeHide();
    }

    public void setPageTitle(String titlestr) {
        if (empty_title != null) empty_title.setText(titlestr);
    }


    public void setBtnTxt(String txt) {
        if (mBtnVerifyApply != null) {
            mBtnVerifyApply.setText(txt);
        }
    }

    public void hideWatchAdTip() {
        try {
            tWatchAd.setVisibility(INVISIBLE);
        } catch (Exception e) {
        }
    }

    public void showWatchAdTip() {
        try {
            tWatchAd.setVisibility(VISIBLE);
            String tips = mContext.getResources().getString(R.string.get_watch_ad_tip);
            // The resource is a format string whose placeholder receives the material name.
            tWatchAd.setText(String.format(tips, proceedMaterial.getName()));
        } catch (Exception e) {
        }
    }

    public void setIconFreeShow() {
        icon_free.setVisibility(VISIBLE);
    }

    public void setIconFreeHide() {
        icon_free.setVisibility(GONE);
    }

    public void showPhotoSelectorTip() {
        photpselector_tips.setVisibility(VISIBLE);
    }

    public void hidePhotoSelectorTip() {
        photpselector_tips.setVisibility(GONE);
    }

    /**
     * Holds the pending hide task so the next showErrorTip call can cancel it before posting a new
     * one.
     */
    private Runnable mHideErrorTip;

    /**
     * The banner hides itself after 3000 ms. A second call within that time replaces the text and
     * the first timer, so the banner stays its full time.
     */
    private void showErrorTip(String tips) {
        picshow_txt_error.setText(tips);
        dialog_tips_error.setVisibility(VISIBLE);
        removeCallbacks(mHideErrorTip);
        postDelayed(mHideErrorTip = new Runnable() {

            @Override
            public void run() {
                dialog_tips_error.setVisibility(GONE);
            }
        }, 3000);
    }

    /**
     * Keeps the bitmap reference and displays it only if the image view was found during
     * inflation.
     */
    public void setAIBitmapSrc(Bitmap enhanceSrcBmp) {
        mSrcBitmap = enhanceSrcBmp;
        if (enhanceSrcImage != null) enhanceSrcImage.setImageBitmap(mSrcBitmap);
    }

    /**
     * Reports the button's current content, then a "show" event keyed by the material's group and
     * name. It is used when the page appears and again when the photo-selector tip closes through
     * the back key.
     */
    public void pointBtnVerifyApply() {
        FlurryEventUtils.sendFlurryButtonContentEvent(mBtnVerifyApply);
        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "show");
    }

    public void show() {
        setVisibility(VISIBLE);
        pointBtnVerifyApply();
    }

    /**
     * Hiding uses INVISIBLE, so the view keeps its layout space; isShow is true only while the
     * view is VISIBLE.
     */
    public void hide() {
        setVisibility(INVISIBLE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Returns true when it consumes the back press by closing an open photo-selector tip, and
     * re-reports the page as shown because the page is in view again. It returns false when the
     * tip is not VISIBLE, leaving the caller to handle back.
     */
    public boolean backKey() {
        if (photpselector_tips.getVisibility() == VISIBLE) {
            hidePhotoSelectorTip();
            pointBtnVerifyApply();
            return true;
        }
        return false;
    }

    private AIProcessClickListener aiViewClickListener;

    public void setViewClickCallBack(AIProcessClickListener aiViewClickListener) {
        this.aiViewClickListener = aiViewClickListener;
    }

}
