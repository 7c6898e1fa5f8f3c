/*
 * Feeds a GridView of photo thumbnails, turning each ImageMediaItem into a reused PhotoItemView
 * that draws the image and reports taps through the ItemClick callbacks. Callers set the items,
 * the thumbnail width and cache size, the grid and the chosen list; getView hands these to each
 * view when it binds it. After binding, getView shows or hides the view's selection mark by
 * whether the item's id is in selectImgIdList. setChosenItems re-marks every view handed out so
 * far, while clearAll and dispose ask each of them to clear.
 */
package org.obvivex.photoselector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.photoselector.view.PhotoItemView;

/**
 * 列表适应器
 */

public class PhotoGridAdapter extends BaseAdapter {
    
    private static final String TAG = PhotoGridAdapter.class.getSimpleName();
    
    private final Context mContext;
    private LayoutInflater mInflater;
    private GridView mGridView = null;
    private int mThumbBitmapWidth=0;
    private int mMaxCacheNum=0;
    boolean isSingleSelector=false;
    List<ImageMediaItem> mItems;
    private ItemClick itemClick;
    List<ImageMediaItem> chosenItems ;
    /**
     * Holds every PhotoItemView ever handed out, so clearAll, dispose and setChosenItems can
     * reach views that are off screen or recycled; entries are never removed here.
     */
    HashMap<PhotoItemView, PhotoItemView> itemViews = new HashMap<PhotoItemView, PhotoItemView>();
    private AbsListView.LayoutParams mImageViewLayoutParams;
    /**
     * Ids whose selection mark is shown; adding does not check for duplicates, so an id added
     * twice stays listed after one removal.
     */
    private List<String> selectImgIdList=new ArrayList<String>();

    public PhotoGridAdapter(Context context,ItemClick itemClick,boolean isSingleSelector) {
        this.mContext = context;
        this.isSingleSelector=isSingleSelector;
        this.itemClick = itemClick;
        mInflater = LayoutInflater.from(context);
        mImageViewLayoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void removeFromSelectImgList(String imgId) {
        if(selectImgIdList.contains(imgId))
            selectImgIdList.remove(imgId);
    }
    public void addToSelectImgList(String imgId) {
        selectImgIdList.add(imgId);
    }
    /**
     * Copies the ids instead of keeping the caller's list, so later changes to that list do not
     * affect the marks.
     */
    public void resetSelectImgList(List<String> seledtedIdLst) {
        selectImgIdList.clear();
        for(String id:seledtedIdLst)
            selectImgIdList.add(id);
    }
    /**
     * The values are only stored here and reach a view on its next getView, so views already bound
     * keep the old ones until they are rebound.
     */
    public void setThumbBitmapInfo(int thumbBitmapWidth,int maxCacheNum) {
        mThumbBitmapWidth=thumbBitmapWidth;
        mMaxCacheNum=maxCacheNum;
    }

    //设置GridView对象
    public void setGridView(GridView gv) {
        this.mGridView = gv;
    }


    public void setPhotoItems(List<ImageMediaItem> items) {
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows nothing before setPhotoItems is called.
        if(mItems==null)
            return 0;
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id points at a different item once the list is
        // reordered or changed in the middle.
        return position;
    }


    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    public void clearAll(){
        for (PhotoItemView view : itemViews.keySet()) {
            view.clear();
        }
    }
    public void dispose(){
        for (PhotoItemView view : itemViews.keySet()) {
            view.clear();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageMediaItem item;
        // A position outside the list, or a null list, gets a blank view instead of an exception.
        try {
            item = mItems.get(position);
        }catch (Exception e){
            return new PhotoItemView(mContext,isSingleSelector);
        }

        PhotoItemView v;
        // Recycled views are reused as they are; the cast holds because this adapter only creates
        // PhotoItemView rows.
        if (convertView == null) {
            v = new PhotoItemView(mContext,isSingleSelector);
            convertView = v;
        } else {
            v = (PhotoItemView) convertView;
        }

        // Registers the view once, so setChosenItems, clearAll and dispose can reach it later.
        if (itemViews.get(v) == null) {
            itemViews.put(v, v);
        }
        if(mGridView!=null)
            v.setGridView(mGridView);

        // 设置该View要显示的对应图像
        v.setDataItem(item, position,itemClick,chosenItems,mThumbBitmapWidth,mMaxCacheNum);
        // The mark is set on both branches because a recycled view may still show the previous
        // item's mark.
        if(selectImgIdList.contains(item.getImgId())) {
            v.findViewById(R.id.imgSelectView).setVisibility(View.VISIBLE);
        }else {
            v.findViewById(R.id.imgSelectView).setVisibility(View.INVISIBLE);

        }
        return convertView;
    }

    /**
     * Callbacks passed to every view through setDataItem.
     */
    public interface ItemClick {
        public void onselectClick(int postion);

        public void onBigClick(int postion);
        public void onNextButtonShow(boolean flag);
    }

    /**
     * Stores the list for later binds and re-marks existing views with -1 as the position; a
     * failure on one view is printed and the loop goes on to the rest.
     */
    public void setChosenItems(List<ImageMediaItem> chosen) {
        this.chosenItems = chosen;
        Iterator<Map.Entry<PhotoItemView, PhotoItemView>> iterator = itemViews.entrySet().iterator();
        while (iterator.hasNext()) {
            try {
                iterator.next().getValue().markChosen(chosen, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports type 0, so any recycled view can be reused for any position.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
