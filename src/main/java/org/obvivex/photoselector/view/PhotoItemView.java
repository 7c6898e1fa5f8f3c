package org.obvivex.photoselector.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import org.obvivex.photoselector.PhotoGridAdapter;
import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;

/**
 * A square cell of the photo grid: the thumbnail (or the camera tile) and, in the multi picker,
 * the mark of a chosen photo. A tap selects the photo; in the multi picker a long press opens the
 * big preview.
 */
public class PhotoItemView extends FrameLayout {
    private final boolean isSingleSelector;
    private final ImageView mImage;
    private final View mSelectView;
    private GridView mGridView;
    private ImageMediaItem mItem;
    private int mPosition;
    private PhotoGridAdapter.ItemClick mClick;

    public PhotoItemView(Context context, boolean isSingleSelector) {
        super(context);
        this.isSingleSelector = isSingleSelector;
        inflate(context, R.layout.ps_view_photo_item, this);
        mImage = findViewById(R.id.ps_item_img);
        mSelectView = findViewById(R.id.imgSelectView);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first setDataItem are ignored.
                if (mClick != null && mItem != null) {
                    mClick.onselectClick(mPosition);
                }
            }
        });
        if (!isSingleSelector) {
            setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The camera tile has no big preview. Returning false leaves the press
                    // unconsumed, so it ends as a normal tap.
                    if (mClick == null || mItem == null || mItem.isCamera()) {
                        return false;
                    }
                    mClick.onBigClick(mPosition);
                    return true;
                }
            });
        }
    }

    /** Cells are as high as the grid's column is wide. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Until setGridView is called, the width offered by the parent is used.
        int width = mGridView != null ? mGridView.getColumnWidth() : MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

    public void setGridView(GridView gridView) {
        mGridView = gridView;
    }

    /** Shows the item at its grid position; thumbnails are decoded at thumbWidth pixels by Glide, which keeps the cache. */
    public void setDataItem(ImageMediaItem item, int position, PhotoGridAdapter.ItemClick click, List<ImageMediaItem> chosen,
                            int thumbWidth, int maxCacheNum) {
        mItem = item;
        mPosition = position;
        mClick = click;
        if (item.isCamera()) {
            // Cells are reused, so any pending photo load is stopped first; otherwise it could
            // cover the camera icon.
            clear();
            mImage.setImageResource(R.drawable.ps_camera);
        } else {
            // A new load into mImage replaces the cell's previous request, so a reused cell shows
            // its own photo.
            Glide.with(this).load(item.getImgUri()).override(thumbWidth).centerCrop().into(mImage);
        }
        markChosen(chosen, position);
    }

    /** Stops the thumbnail's load and lets go of its bitmap. */
    public void clear() {
        Glide.with(getContext().getApplicationContext()).clear(mImage);
    }

    /** Shows the mark when the chosen photos include this cell's photo. */
    public void markChosen(List<ImageMediaItem> chosen, int position) {
        boolean isChosen = false;
        // The single picker never shows the mark. Ids are compared, not objects, so another object
        // for the same image still matches.
        if (!isSingleSelector && chosen != null && mItem != null && mItem.getImgId() != null) {
            for (ImageMediaItem c : chosen) {
                isChosen |= mItem.getImgId().equals(c.getImgId());
            }
        }
        mSelectView.setVisibility(isChosen ? VISIBLE : INVISIBLE);
    }
}
