/*
 * Presents the same stop-processing confirmation panel and layout as ViewAIProcessingStopDialog.
 * The difference is that a confirmed stop goes to AIProcessClickListener.onAIProcessStopConfirm,
 * the listener type that ViewAIPicShowNew2 also uses. Cancel reports a "service_back_cancel" event
 * and hides the panel. Confirm hides the panel before calling the listener, if one is set. Every
 * show reports a popup-show event keyed by the material's group and name.
 */
package com.cydavan.cartoon.faceapp.anime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.interfaces.AIProcessClickListener;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;

public class ViewAIProcessingStopDialogNew2 extends ConstraintLayout {

    private Context mContext;

    private AIEffectBean proceedMaterial;

    /**
     * The material must be stored before initView, because the title and the cancel event key are
     * built from its name and group.
     */
    public ViewAIProcessingStopDialogNew2(Context context, AIEffectBean material) {
        super(context);
        this.mContext = context;
        this.proceedMaterial = material;
        initView();
    }

    public ViewAIProcessingStopDialogNew2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ViewAIProcessingStopDialogNew2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    protected void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dialog_enhance_processing_cancel, this, true);


        findViewById(R.id.btn_enhance_processing_dialog_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryEventUtils.sendFlurryEvent("ai_processing_back_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "service_back_cancel");
                hide();
            }
        });
        findViewById(R.id.btn_enhance_processing_cancel_dialog_confirm).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides before notifying, so the listener sees the panel already GONE.
                hide();
                if (aiViewClickListener != null)
                    aiViewClickListener.onAIProcessStopConfirm();
            }
        });
        TextView title = findViewById(R.id.cancel_title);
        // The title is fixed at construction; for a material named "Toon" it reads "Are you sure
        // to stop Toon ?".
        title.setText("Are you sure to stop " + proceedMaterial.getName() + " ?");
    }


    /**
     * Reports the popup each time it is made visible; calling it twice reports twice.
     */
    public void show() {
        setVisibility(VISIBLE);
        FlurryEventUtils.sendFlurryEvent("ai_processing_back_" + proceedMaterial.getGroup_name(), proceedMaterial.getName(), "service_back_popup_show");

    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShow() {
        return getVisibility() == VISIBLE;
    }

    private AIProcessClickListener aiViewClickListener;

    public void setViewClickCallBack(AIProcessClickListener aiViewClickListener) {
        this.aiViewClickListener = aiViewClickListener;
    }

}
