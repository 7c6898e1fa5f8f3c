/*
 * Previews the user's chosen photo for an AI effect and offers one action button, with a
 * no-network error banner, a photo-selection tip and an optional watch-ad line. initView inflates
 * the layout into this view, wires the buttons and hides the tips. Callers then set the title,
 * button label and bitmap, register an AIViewClickListener and call show. Button clicks become
 * analytics events tagged with the effect's group and name before they are forwarded to the
 * listener, so proceedMaterial must be non-null for the action button, show and backKey.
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
import com.cydavan.cartoon.faceapp.anime.interfaces.AIViewClickListener;
import com.cydavan.cartoon.faceapp.anime.interfaces.NoDoubleClickListener;
import com.cydavan.cartoon.faceapp.anime.utils.AIViewConfig;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;
import com.cydavan.cartoon.faceapp.anime.utils.NetWorkUtil;

/**
 * AI 特效图片展示页面
 */

public class ViewAIPicShow extends ConstraintLayout {

    private Bitmap mSrcBitmap;
    private Context mContext;
    private TextView empty_title;
    private ImageView enhanceSrcImage;
    /**
     * Every forwarding site checks this for null, so clicks made before setViewClickCallBack are
     * not forwarded.
     */
    private AIViewClickListener aiViewClickListener;
    private Button mBtnVerifyApply;
    TextView tWatchAd;
    View icon_free;
    View photpselector_tips;
    View dialog_tips_error;
    TextView picshow_txt_error;
    AIEffectBean proceedMaterial;

    public ViewAIPicShow(Context context, AIEffectBean aiMaterial) {
        super(context);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    public ViewAIPicShow(Context context, AttributeSet attrs, AIEffectBean aiMaterial) {
        super(context, attrs);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    public ViewAIPicShow(Context context, AttributeSet attrs, int defStyleAttr, AIEffectBean aiMaterial) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        proceedMaterial = aiMaterial;
        initView();
    }

    protected void initView() {
        View rootView = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_ai_pic_show, this, true);
        rootView.findViewById(R.id.view_back_processing).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (aiViewClickListener != null) aiViewClickListener.onAIPicShowBackClick();
            }
        });

        empty_title = rootView.findViewById(R.id.empty_title);
        enhanceSrcImage = findViewById(R.id.enhance_user_srcbitmap);
        mBtnVerifyApply = findViewById(R.id.btn_enhance_watch_ad);
        mBtnVerifyApply.setOnClickListener(new NoDoubleClickListener(AIViewConfig.VIEW_CLICK_INTERNAL) {
            @Override
            protected void onNoDoubleClick(View v) {
                // Without a network the listener is not called; the user sees the error banner
                // instead, and two failure events are sent.
                if (!NetWorkUtil.isNetworkAvailable(mContext)) {
                    String no_network_tip = mContext.getResources().getString(R.string.no_network_tip);
                    showErrorTip(no_network_tip);
                    FlurryEventUtils.sendFlurryEvent("ai_popup", "gopage_error", "show");
                    FlurryEventUtils.sendFlurryEvent("ai_effect_request_" + proceedMaterial.getGroup_name(),
                            proceedMaterial.getName(), "request_FAIL_NONETWORK");
                } else {
                    // The event logged depends on the label last set through setBtnTxt: Get logs
                    // go_click and Retry logs retry_click. Any other label logs nothing here but
                    // still reaches the listener.
                    if ("Get".equals(mBtnVerifyApply.getText())) {
                        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(),
                                proceedMaterial.getName(), "go_click");
                    } else if ("Retry".equals(mBtnVerifyApply.getText())) {
                        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(),
                                proceedMaterial.getName(), "retry_click");
                    }
                    if (aiViewClickListener != null) aiViewClickListener.onBtnVerifyClick();
                }
            }
        });

        tWatchAd = findViewById(R.id.text_watchad);
        tWatchAd.setVisibility(View.INVISIBLE);


        dialog_tips_error = findViewById(R.id.picshow_tips_error);
        picshow_txt_error = findViewById(R.id.picshow_txt_error);
        dialog_tips_error.setVisibility(View.GONE);

        photpselector_tips = findViewById(R.id.photpselector_tips);
        photpselector_tips.setVisibility(View.GONE);
        Button btn_showtipsok = findViewById(R.id.phtoseletor_gotit);
        // Replaces the layout's label. The tip stays visible after this click until the listener
        // or hidePhotoSelectorTip hides it.
        btn_showtipsok.setText("Reselect");
        btn_showtipsok.setOnClickListener(new NoDoubleClickListener(AIViewConfig.VIEW_CLICK_INTERNAL) {
            @Override
            protected void onNoDoubleClick(View v) {
                FlurryEventUtils.sendFlurryEvent("ai_popup", "gopage_chooseimage_instroduce", "got");
                if (aiViewClickListener != null) aiViewClickListener.onReselectPic();
            }
        });

        findViewById(R.id.phtoseletor_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePhotoSelectorTip();
                FlurryEventUtils.sendFlurryEvent("ai_popup", "gopage_chooseimage_instroduce", "close");
            }
        });

        icon_free = findViewById(R.id.icon_free);
        // The free badge starts hidden until setIconFreeShow is called.
        setIconFreeHide();
    }

    public void setPageTitle(String title) {
        if (empty_title != null) empty_title.setText(title);
    }

    public void setBtnTxt(String txt) {
        if (mBtnVerifyApply != null) mBtnVerifyApply.setText(txt);
    }

    public void hideWatchAdTip() {
        try {
            tWatchAd.setVisibility(INVISIBLE);
        } catch (Exception e) {
        }
    }

    public void showWatchAdTip() {
        // The tip is made visible before its text is built. If building fails, for example because
        // proceedMaterial is null, the exception is swallowed and the view keeps its previous
        // text.
        try {
            tWatchAd.setVisibility(VISIBLE);
            String watch_tip = mContext.getResources().getString(R.string.get_watch_ad_tip);
            tWatchAd.setText(String.format(watch_tip, proceedMaterial.getName()));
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
        photpselector_tips.setVisibility(View.VISIBLE);
    }

    public void hidePhotoSelectorTip() {
        photpselector_tips.setVisibility(View.GONE);
    }

    private Runnable mHideErrorTip;

    private void showErrorTip(String bodyShow) {
        picshow_txt_error.setText(bodyShow);
        dialog_tips_error.setVisibility(VISIBLE);
        // Each call posts its own 3000 ms hide and drops the pending one, so a later tip keeps its
        // full time.
        removeCallbacks(mHideErrorTip);
        postDelayed(mHideErrorTip = new Runnable() {
            @Override
            public void run() {
                dialog_tips_error.setVisibility(GONE);
            }
        }, 3000);
    }

    public void setAIBitmapSrc(Bitmap enhanceSrcBmp) {
        mSrcBitmap = enhanceSrcBmp;
        if (enhanceSrcImage != null) enhanceSrcImage.setImageBitmap(enhanceSrcBmp);
    }

    public void pointBtnVerifyApply() {
        // Logs the button's current label and a show event for the effect; called from show, and
        // from backKey once the tip has closed.
        FlurryEventUtils.sendFlurryButtonContentEvent(mBtnVerifyApply);
        FlurryEventUtils.sendFlurryEvent("ai_go_page_" + proceedMaterial.getGroup_name(),
                proceedMaterial.getName(), "show");
    }

    public void show() {
        setVisibility(View.VISIBLE);
        pointBtnVerifyApply();
    }

    public void hide() {
        // INVISIBLE keeps this view's space in its parent, unlike the GONE used for the tips;
        // isShow then returns false.
        setVisibility(View.INVISIBLE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    public boolean backKey() {
        // Returns true when the back press was used up by closing the photo-selection tip; false
        // lets the caller handle back as usual.
        if (photpselector_tips.getVisibility() == VISIBLE) {
            hidePhotoSelectorTip();
            pointBtnVerifyApply();
            return true;
        }
        return false;
    }

    public void setViewClickCallBack(AIViewClickListener aiViewClickCallBack) {
        this.aiViewClickListener = aiViewClickCallBack;
    }
}
