/*
 * Shows a confirmation panel asking whether to stop processing of the given AIEffectBean, with the
 * material's name in its title. Cancel reports a "service_back_cancel" event and hides the panel.
 * Confirm hides the panel and then calls onAIProcessStopConfirm on the AIViewClickListener, if one
 * is set. Showing the panel reports a popup-show event under "ai_processing_back_<group>".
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
import com.cydavan.cartoon.faceapp.anime.interfaces.AIViewClickListener;
import com.cydavan.cartoon.faceapp.anime.utils.FlurryEventUtils;

public class ViewAIProcessingStopDialog extends ConstraintLayout {

    private Context mContext;

    private AIEffectBean proceedMaterial;

    /**
     * Only this constructor stores a material, which initView reads for the title and the cancel
     * event.
     */
    public ViewAIProcessingStopDialog(Context context, AIEffectBean material) {
        super(context);
        this.mContext = context;
        this.proceedMaterial = material;
        initView();
    }

    public ViewAIProcessingStopDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ViewAIProcessingStopDialog(Context context, AttributeSet attrs, int defStyleAttr) {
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
                // Hiding comes first, so the listener runs with the panel already GONE.
                hide();
                if (aiViewClickListener != null)
                    aiViewClickListener.onAIProcessStopConfirm();
            }
        });
        TextView title = findViewById(R.id.cancel_title);
        // For a material named "Toon", the title reads "Are you sure to stop Toon ?".
        title.setText("Are you sure to stop " + proceedMaterial.getName() + " ?");
    }


    /**
     * Reports each time it is shown, while hide reports nothing, so the popup-show count can
     * exceed the number of cancels.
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

    private AIViewClickListener aiViewClickListener;

    public void setViewClickCallBack(AIViewClickListener aiViewClickListener) {
        this.aiViewClickListener = aiViewClickListener;
    }

}
