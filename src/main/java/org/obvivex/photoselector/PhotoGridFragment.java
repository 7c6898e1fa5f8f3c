/*
 * Shows one bucket's photos in a GridView through PhotoGridAdapter. Each setter stores its value
 * in a field and also applies it when the grid already exists, so it may be called before or after
 * onCreateView, which replays the stored columns, spacing, items and chosen list. Adapter
 * callbacks come back through ItemClick as positions and are turned into items from mItems for the
 * listener. Scrolling reports the first visible row.
 */
package org.obvivex.photoselector;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.obvivex.photoselector.service.ImageMediaItem;

/**
 * The photo grid of one bucket. The pickers set it up (context, columns, spacing, data) before it
 * is added; taps, long presses and scrolling are passed on to OnPhotoItemSelected.
 */
public class PhotoGridFragment extends Fragment implements PhotoGridAdapter.ItemClick {

    public interface OnPhotoItemSelected {
        void photoItemSelected(ImageMediaItem item, View view);

        void onBigPhotoView(ImageMediaItem item);

        void onNextShow(boolean isShow);

        /** Index of the first visible grid row. */
        void onDistanceTop(int top);
    }

    /**
     * The thumbnail width is the only setting kept in the arguments Bundle; the rest live in plain
     * fields.
     */
    private static final String THUMB_PIC_WIDTH = "thumbPicWidth";

    private Context mContext;
    private GridView mGridView;
    private PhotoGridAdapter mAdapter;
    private OnPhotoItemSelected mListener;
    private List<ImageMediaItem> mItems;
    private List<ImageMediaItem> mChosen;
    private boolean isSingleSelector = false;
    /**
     * Default of 4 columns; it is also the divisor for the row that onDistanceTop reports, so it
     * must not be 0.
     */
    private int mColumnCnt = 4;
    private int mHSpacing = 0;
    private int mVSpacing = 0;

    public static PhotoGridFragment newInstance(int thumbPicWidth) {
        PhotoGridFragment fragment = new PhotoGridFragment();
        Bundle args = new Bundle();
        args.putInt(THUMB_PIC_WIDTH, thumbPicWidth);
        fragment.setArguments(args);
        return fragment;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setSingleSelector(boolean isSingleSelector) {
        this.isSingleSelector = isSingleSelector;
    }

    public void setOnPhotoItemSelected(OnPhotoItemSelected listener) {
        mListener = listener;
    }

    /**
     * The value is stored first so onCreateView can reapply it; on an existing grid it takes
     * effect at once.
     */
    public void setGrideColumnCnt(int cnt) {
        mColumnCnt = cnt;
        if (mGridView != null) {
            mGridView.setNumColumns(cnt);
        }
    }

    public void setGridViewColumnSpacing(int hSpacingPix, int vSpacingPix) {
        mHSpacing = hSpacingPix;
        mVSpacing = vSpacingPix;
        if (mGridView != null) {
            mGridView.setHorizontalSpacing(hSpacingPix);
            mGridView.setVerticalSpacing(vSpacingPix);
        }
    }

    /** Shows the bucket's items; a refresh also scrolls back to the top. */
    public void setDisplayData(List<ImageMediaItem> items, boolean isRefresh) {
        // Stored even before the view exists, since onCreateView gives mItems to the new adapter.
        mItems = items;
        if (mAdapter != null) {
            mAdapter.setPhotoItems(items);
            mAdapter.notifyDataSetChanged();
            if (isRefresh) {
                // Only a refresh scrolls back to the first item, so a plain update keeps the
                // user's place.
                mGridView.setSelection(0);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be the GridView itself, because it is cast here and returned as
        // the fragment's view.
        mGridView = (GridView) inflater.inflate(R.layout.ps_fragment_photo_grid, container, false);
        // Now that mGridView is set, calling the setters applies the values stored while there was
        // no grid.
        setGrideColumnCnt(mColumnCnt);
        setGridViewColumnSpacing(mHSpacing, mVSpacing);
        // mContext comes from setContext, not from the host, so setContext must have run before
        // the view is created.
        mAdapter = new PhotoGridAdapter(mContext, this, isSingleSelector);
        mAdapter.setGridView(mGridView);
        // Glide keeps the thumbnail cache, so no count is given.
        mAdapter.setThumbBitmapInfo(getArguments().getInt(THUMB_PIC_WIDTH), 0);
        mAdapter.setPhotoItems(mItems);
        // Rebuilds the adapter's marks from the stored chosen list, which an earlier call could
        // only store.
        setChosenItems(mChosen);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mListener != null) {
                    // Turns an item index into a row index: with 4 columns, item 9 at the top
                    // gives row 2.
                    mListener.onDistanceTop(firstVisibleItem / mColumnCnt);
                }
            }
        });
        return mGridView;
    }

    /** Marks the chosen photos in the grid (null: none). */
    public void setChosenItems(List<ImageMediaItem> chosen) {
        mChosen = chosen;
        if (mAdapter == null) {
            return;
        }
        // A null chosen list gives an empty id list and a null item list, which clears every mark.
        List<String> ids = new ArrayList<String>();
        if (chosen != null) {
            for (ImageMediaItem item : chosen) {
                ids.add(item.getImgId());
            }
        }
        mAdapter.resetSelectImgList(ids);
        mAdapter.setChosenItems(chosen);
    }

    public void atTopList() {
        if (mGridView != null) {
            mGridView.setSelection(0);
        }
    }

    /**
     * clearBitmapMemory and dispose do nothing before onCreateView has built the adapter.
     */
    public void clearBitmapMemory() {
        if (mAdapter != null) {
            mAdapter.clearAll();
        }
    }

    public void dispose() {
        if (mAdapter != null) {
            mAdapter.dispose();
        }
    }

    @Override
    public void onselectClick(int position) {
        if (mListener != null) {
            // position is an adapter index, and the grid's children are only its visible cells, so
            // subtracting the first visible position gives the child: position 10 with first
            // visible 8 is child 2, and a cell scrolled off screen gives null.
            mListener.photoItemSelected(mItems.get(position), mGridView.getChildAt(position - mGridView.getFirstVisiblePosition()));
        }
    }

    @Override
    public void onBigClick(int position) {
        if (mListener != null) {
            mListener.onBigPhotoView(mItems.get(position));
        }
    }

    @Override
    public void onNextButtonShow(boolean flag) {
        if (mListener != null) {
            mListener.onNextShow(flag);
        }
    }
}
