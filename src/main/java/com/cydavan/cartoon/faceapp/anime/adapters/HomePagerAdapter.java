/*
 * Supplies ViewPager pages, one per AIEffectGroupBean. Each page is a vertical single-column
 * RecyclerView listing the group's materials through an AIEffectListAdapter. The page view itself
 * is the key object returned from instantiateItem, so isViewFromObject compares by identity and
 * destroyItem removes that same view. Item clicks from every page go to the single
 * ItemClickCallBack, with the position dropped.
 */
package com.cydavan.cartoon.faceapp.anime.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectGroupBean;

import java.util.List;

import org.obvivex.sysutillib.sysutillib.ScreenInfoUtil;

public class HomePagerAdapter extends PagerAdapter {

    public interface ItemClickCallBack {
        void onItemClick(AIEffectBean resBean);
    }

    private ItemClickCallBack callBack;

    public void setItemClickCallBack(ItemClickCallBack callBack) {
        this.callBack = callBack;
    }

    private Context mContext;
    private List<AIEffectGroupBean> mPagerData;

    public HomePagerAdapter(Context context, List<AIEffectGroupBean> list) {
        mContext = context;
        mPagerData = list;
    }

    @Override
    public int getCount() {
        return mPagerData != null ? mPagerData.size() : 0;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        RecyclerView view = new RecyclerView(container.getContext());
        // One span with GAP_HANDLING_NONE makes the staggered grid a plain vertical list in which
        // each row takes its card's own height.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        view.setLayoutManager(manager);


        int offset = ScreenInfoUtil.dip2px(container.getContext(), 10);
        view.setPadding(offset, offset, offset, offset);

        // Adds 10dp below every card; together with the 10dp padding on all four sides, this
        // spaces the cards evenly.
        view.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                try {
                    int offSet = ScreenInfoUtil.dip2px(container.getContext(), 10);
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    lp.getViewLayoutPosition();
                    outRect.bottom = offSet;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        AIEffectListAdapter effectListAdapter;
        // The page is attached before the data checks, so a page with no group data is still added
        // and returned as an empty list, and destroyItem can still remove it.
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (mPagerData == null) return view;
        if (position < 0 || position >= mPagerData.size()) return view;
        if (mPagerData.get(position) == null) return view;
        effectListAdapter = new AIEffectListAdapter(mContext, mPagerData.get(position).getMaterial());
        final AIEffectGroupBean bean = mPagerData.get(position);
        // callBack is read at click time, so setItemClickCallBack can be called after pages
        // already exist.
        effectListAdapter.setEffectItemClickListener(new AIEffectListAdapter.EffectItemClickListener() {
            @Override
            public void onItemClicked(int position, AIEffectBean effectBeanMaterial) {
                if (callBack != null) {
                    callBack.onItemClick(effectBeanMaterial);
                }
            }
        });
        view.setAdapter(effectListAdapter);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Only View keys are removed; instantiateItem returns its RecyclerView on every path,
            // so this matches each page it created.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
