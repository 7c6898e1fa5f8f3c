/*
 * Binds a list of AIEffectBean entries to RecyclerView cards, each showing an icon sized to the
 * screen width, a "#"-prefixed title and a description. The list comes either from
 * OnlineAIMaterialManager or from the caller and is held by reference, so getItemCount and getItem
 * always read the current list. onBindViewHolder passes the position to InnerHolder.setData, which
 * fetches the bean through getItem. The icon and the use button both report clicks to the one
 * EffectItemClickListener with the current adapter position and its bean.
 */
package com.cydavan.cartoon.faceapp.anime.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.online.OnlineAIMaterialManager;

import java.util.List;

import org.obvivex.sysutillib.sysutillib.ScreenInfoUtil;

public class AIEffectListAdapter extends RecyclerView.Adapter<AIEffectListAdapter.InnerHolder> {
    public void setEffectItemClickListener(EffectItemClickListener effectItemClickListener) {
        mEffectItemClickListener = effectItemClickListener;
    }

    /**
     * Receives clicks from both the icon and the use button of a card; the bean is whatever
     * getItem returns for that position, which is null when the position is out of range.
     */
    public interface EffectItemClickListener {
        void onItemClicked(int position, AIEffectBean effectBean);
    }

    private EffectItemClickListener mEffectItemClickListener;

    private Context mContext;

    public AIEffectListAdapter(Context context) {
        super();
        mContext = context;
        // Uses the shared material list from OnlineAIMaterialManager instead of a list supplied by
        // the caller.
        resList = OnlineAIMaterialManager.getInstance(mContext).getResList();
    }

    public AIEffectListAdapter(Context context, List<AIEffectBean> list) {
        super();
        mContext = context;
        resList = list;
    }

    @Override
    public InnerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.app_recycle_item_home, null);
        return new InnerHolder(view);
    }

    @Override
    public void onBindViewHolder(InnerHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        if (resList != null)
            return resList.size();
        return 0;
    }

    /**
     * Bounds-checks against getItemCount, so a null list, a negative index or an index past the
     * end yields null instead of throwing; callers must handle null.
     */
    public AIEffectBean getItem(int position) {
        try {
            if (position >= 0 && position < getItemCount())
                return resList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public class InnerHolder extends RecyclerView.ViewHolder {
        private ImageView mIconImage;
        private Button mUseBtn;
        private TextView mText;

        private TextView mDesc;

        ConstraintLayout mStraggerItemRoot;

        public InnerHolder(View itemView) {
            super(itemView);
            mStraggerItemRoot = itemView.findViewById(R.id.stragger_item_root);
            mIconImage = itemView.findViewById(R.id.ai_icon_image);
            mUseBtn = itemView.findViewById(R.id.btn_home_card_use);
            mText = itemView.findViewById(R.id.ai_title);
            mDesc = itemView.findViewById(R.id.tv_item_desc);
            mIconImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int adapterPosition = getAdapterPosition();
                    // NO_POSITION is what a holder has after removal or before
                    // the layout pass; clicking then does nothing.
                    if (adapterPosition == RecyclerView.NO_POSITION) return;
                    // The listener field is read at click time, so a listener set after the
                    // holders were created still receives clicks.
                    if (mEffectItemClickListener != null)
                        mEffectItemClickListener.onItemClicked(adapterPosition, getItem(adapterPosition));
                }
            });
            mUseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) return;
                    if (mEffectItemClickListener != null)
                        mEffectItemClickListener.onItemClicked(adapterPosition, getItem(adapterPosition));
                }
            });
        }

        /**
         * A null bean, or one with an empty ai_type, leaves the holder's views exactly as they
         * were.
         */
        public void setData(int position) {
            AIEffectBean bean = getItem(position);
            if (bean == null) return;
            if (TextUtils.isEmpty(bean.getAi_type())) return;

            try {
                // The icon width is the screen width less 20dp, and the height keeps the icon's
                // aspect ratio. On a 1080px screen at density 3 the offset is 60px and the width
                // 1020px, so a 600 by 800 icon gives 1020*800/600 = 1360px. An icon_w of 0 throws
                // in the integer division, and the catch skips both sizing and image loading.
                int offset = ScreenInfoUtil.dip2px(mContext, 20);
                int width =
                        ScreenInfoUtil.screenWidth(mContext) - offset;
                int height = width * bean.getIcon_h() / bean.getIcon_w();

                FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                iconParams.width = width;
                iconParams.height = height;
                iconParams.bottomMargin = ScreenInfoUtil.dip2px(mContext, 60);
                mIconImage.setLayoutParams(iconParams);
                // A null icon URL throws inside setIconImageSrc and is swallowed by the
                // surrounding catch, which leaves the previous image in place.
                setIconImageSrc(bean.getIcon());
            } catch (Exception e) {
            }
            // This is a separate try, so title and description are still set when icon sizing or
            // loading fails.
            try {
                mText.setText("# " + bean.getName());
                mDesc.setText(bean.getDesc());
            } catch (Exception e) {
            }
        }

        private void setIconImageSrc(String icon) {
            // The check is a case-sensitive URL suffix, so only a lowercase .gif is loaded as an
            // animated GIF. Everything else loads as a still bitmap, and both are center-cropped.
            if (icon.endsWith(".gif")) {
                Glide.with(mContext).asGif().load(icon).centerCrop().into(mIconImage);
            } else {
                Glide.with(mContext).asBitmap().load(icon).centerCrop().into(mIconImage);
            }
        }
    }

    private List<AIEffectBean> resList;

}
