/*
 * The bar keeps mItems and the children of mList in step, index for index. addItem appends to
 * both, and each removal goes through removeAt, which clears the Glide load and drops the view and
 * the item at the same index. The listener hears of each deletion, whether from a tap or from
 * removeAll, and of the final choice through ClickToNext. dispose empties the bar without telling
 * the listener and then drops it.
 */
package org.obvivex.photoselector.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.sysutillib.sysutillib.ScreenInfoUtil;

/**
 * The bar of chosen photos under the multi picker's grid: a row of thumbnails, at most max of
 * them; a tap on one removes it.
 */
public class PhotoChooseBarView extends FrameLayout {

    public interface OnChooseClickListener {
        void choosedClick(List<Uri> uriList, List<ImageMediaItem> mediaList);

        /** Called after the bar has removed the item. */
        void ItemDelete(ImageMediaItem item);
    }

    private final List<ImageMediaItem> mItems = new ArrayList<ImageMediaItem>();
    private final HorizontalScrollView mScrollView;
    private final LinearLayout mList;
    private OnChooseClickListener mListener;
    /**
     * setMax only limits later adds; items already in the bar stay when max is lowered below their
     * count.
     */
    private int mMax = 9;

    public PhotoChooseBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.ps_view_choose_bar, this);
        mScrollView = findViewById(R.id.photoChooseScrollView1);
        mList = findViewById(R.id.photoChooseList);
    }

    public void setOnChooseClickListener(OnChooseClickListener listener) {
        mListener = listener;
    }

    public void setMax(int max) {
        mMax = max;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public List<ImageMediaItem> getMediaItem() {
        // The list is a copy, so changing it leaves the bar untouched; the items in it are the
        // same objects.
        return new ArrayList<ImageMediaItem>(mItems);
    }

    public List<Uri> getChoosedUris() {
        List<Uri> uris = new ArrayList<Uri>();
        for (ImageMediaItem item : mItems) {
            uris.add(item.getImgUri());
        }
        return uris;
    }

    /** Adds the photo's thumbnail at the end of the bar, unless the bar holds max photos already. */
    public void addItem(final ImageMediaItem item) {
        // A full bar ignores the add without a signal. There is no duplicate check, so the same
        // item added twice gets two thumbnails.
        if (mItems.size() >= mMax) {
            return;
        }
        mItems.add(item);
        int side = ScreenInfoUtil.dip2px(getContext(), 64);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
        params.leftMargin = ScreenInfoUtil.dip2px(getContext(), 4);
        final ImageView thumb = new ImageView(getContext());
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at tap time because earlier removals shift the positions
                // of later thumbnails.
                int index = mList.indexOfChild(thumb);
                removeAt(index);
                if (mListener != null) {
                    mListener.ItemDelete(item);
                }
            }
        });
        mList.addView(thumb, params);
        Glide.with(this).load(item.getImgUri()).override(side).centerCrop().into(thumb);
        // The scroll is posted so that it runs after layout has measured the new child; otherwise
        // the bar would not reach the last thumbnail.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /** Removes every photo, telling the listener of each one. */
    public void removeAll() {
        while (!mItems.isEmpty()) {
            // Removing from the end keeps the other indexes still, and ItemDelete is called after
            // removal, as the interface requires.
            ImageMediaItem item = mItems.get(mItems.size() - 1);
            removeAt(mItems.size() - 1);
            if (mListener != null) {
                mListener.ItemDelete(item);
            }
        }
    }

    public void ClickToNext() {
        // With an empty bar nothing is reported.
        if (mListener != null && !mItems.isEmpty()) {
            mListener.choosedClick(getChoosedUris(), getMediaItem());
        }
    }

    public void dispose() {
        for (int i = mList.getChildCount() - 1; i >= 0; i--) {
            removeAt(i);
        }
        mListener = null;
    }

    private void removeAt(int index) {
        // The Glide load is cleared before the view leaves, so a late image is not put into a
        // detached view.
        Glide.with(getContext().getApplicationContext()).clear(mList.getChildAt(index));
        mList.removeViewAt(index);
        mItems.remove(index);
    }
}
