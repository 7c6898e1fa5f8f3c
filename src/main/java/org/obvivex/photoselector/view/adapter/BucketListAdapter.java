/*
 * The adapter feeds a ListView of buckets. setBuckets takes the MediaBucket and its list of item
 * lists; row n shows inner list n, and its title comes from the MediaBucket by the same index.
 * Camera tiles are left out before the cover is picked and the count is made. dispose works only
 * after setListView.
 */
package org.obvivex.photoselector.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.obvivex.photoselector.R;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.photoselector.service.MediaBucket;

/** Rows of the bucket list: cover (the newest photo), name and photo count of each bucket. */
public class BucketListAdapter extends BaseAdapter {
    private final Context mContext;
    private ListView mListView;
    private MediaBucket mBucket;
    /**
     * The list starts empty, so getCount is 0 until setBuckets.
     */
    private List<List<ImageMediaItem>> mBuckets = new ArrayList<List<ImageMediaItem>>();

    public BucketListAdapter(Context context) {
        mContext = context;
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    /** bucketList is bucket.getBucketList(), whose order the names follow. */
    public void setBuckets(MediaBucket bucket, List<List<ImageMediaItem>> bucketList) {
        mBucket = bucket;
        mBuckets = bucketList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBuckets.size();
    }

    @Override
    public Object getItem(int position) {
        return mBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when setBuckets reorders the buckets.
        return position;
    }

    public String getBuckDisName(int position) {
        // The lookup is by index, so bucketList must have the same order as the MediaBucket's
        // names.
        return mBucket.getLisetName(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set on each call. Otherwise a reused row
        // would show the previous bucket.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.ps_item_bucket, parent, false);
        }
        // The camera tile the pickers put at the head of an opened bucket is no photo.
        List<ImageMediaItem> items = mBuckets.get(position);
        List<ImageMediaItem> photos = new ArrayList<ImageMediaItem>();
        for (ImageMediaItem item : items) {
            if (!item.isCamera()) {
                photos.add(item);
            }
        }
        ImageView cover = convertView.findViewById(R.id.img);
        if (photos.isEmpty()) {
            // A bucket with no photos clears the cover so that a recycled row drops the old image.
            Glide.with(mContext.getApplicationContext()).clear(cover);
        } else {
            // Example: a bucket [camera tile, p1, p2] gets p1 as its cover and the info "(2)".
            Glide.with(cover).load(photos.get(0).getImgUri()).centerCrop().into(cover);
        }
        ((TextView) convertView.findViewById(R.id.title)).setText(getBuckDisName(position));
        ((TextView) convertView.findViewById(R.id.info)).setText("(" + photos.size() + ")");
        return convertView;
    }

    /** Lets go of the covers the list still shows. */
    public void dispose() {
        if (mListView == null) {
            return;
        }
        for (int i = 0; i < mListView.getChildCount(); i++) {
            // Only rows attached to the list are visited.
            View cover = mListView.getChildAt(i).findViewById(R.id.img);
            if (cover != null) {
                Glide.with(mContext.getApplicationContext()).clear(cover);
            }
        }
    }
}
