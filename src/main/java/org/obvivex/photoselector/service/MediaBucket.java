/*
 * Groups image items into buckets keyed by bucket id, records each bucket's display name, and
 * returns the buckets in display order. addMediaItem files an item under its own bucket id, while
 * addAllItem files every item under one shared bucket whose id is the decimal string of
 * Long.MAX_VALUE. getBucketList sorts the imageNameIDS list by getBucketWeight, which puts that
 * shared bucket first, Camera folders next, then other buckets by newest date added. getLisetName
 * reads names by index from the same list, so its indexes follow the order left by the most recent
 * getBucketList call.
 */
package org.obvivex.photoselector.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.obvivex.photoselector.R;

//[处理buket]
//1.获取buket列表
//2.获取buket(id)名称
//3.获取buket(id)最近修改时间
//4.获取buket(id)图片
public class MediaBucket {
    String camerBucketId;
    String bucketPath;
    /**
     * An entry is added to imageNameIDS only when a bucket's list is first created, so
     * imageNameIDS holds one entry for each key of buketItem.
     */
    private HashMap<String, List<ImageMediaItem>> buketItem;
    private List<ImageNameID> imageNameIDS;
    private HashMap<String, String> buketMapName;
    private HashMap<String, Date> buketLastDate;
    List<ImageMediaItem> list;

    boolean haveCamera = true;
    boolean dcimHavePic = false;
    boolean hundredAndroidHavePic = false;
    Context mContext;

    public MediaBucket(Context context) {
        mContext = context;
        buketItem = new HashMap<String, List<ImageMediaItem>>();
        imageNameIDS = new ArrayList<MediaBucket.ImageNameID>();
        buketMapName = new HashMap<String, String>();
        buketLastDate = new HashMap<String, Date>();
    }

    /**
     * The first item of a bucket creates its list and its name entry, and later items only append.
     * Every item overwrites buketMapName, so the last item added sets the name, and camerBucketId
     * holds the bucket of the last camera item.
     */
    public void addMediaItem(ImageMediaItem item) {
        String bid = item.getBuketId();
        if (buketItem.get(bid) == null) {
            List<ImageMediaItem> list = new LinkedList<ImageMediaItem>();
            buketItem.put(bid, list);
            list.add(item);
            imageNameIDS.add(new ImageNameID(item.getBuketDisplayName(), bid));
        } else {
            buketItem.get(bid).add(item);
        }
        buketMapName.put(bid, item.getBuketDisplayName());
        if (item.isCamera()) {
            this.camerBucketId = item.getBuketId();
        }
    }

    public void addAllItem(ImageMediaItem item) {
        // The same id string is checked in getBucketWeight, which pins this bucket to the top.
        String bid = String.valueOf(Long.MAX_VALUE);
        if (buketItem.get(bid) == null) {
            List<ImageMediaItem> list = new LinkedList<ImageMediaItem>();
            buketItem.put(bid, list);
            list.add(item);
            imageNameIDS.add(new ImageNameID(mContext.getResources().getString(R.string.lib_album_collage), bid));
            // This check runs only when the bucket is created, so it looks at the first item's
            // folder. For example "/s/DCIM/a.jpg" gives the folder "/s/DCIM", whose last segment
            // is "DCIM", so haveCamera becomes false and dcimHavePic becomes true.
            try {
                String cpath = getBucketPath(bid);
                if (cpath != null && cpath.contains("DCIM")) {
                    String[] ss = cpath.split("/");
                    if (ss != null && ss.length != 0) {
                        String folderName = ss[ss.length - 1];
                        if (!"Camera".equals(folderName)) {
                            haveCamera = false;
                        }
                        if ("DCIM".equals(folderName)) {
                            dcimHavePic = true;
                        }
                        if ("100ANDROID".equals(folderName)) {
                            hundredAndroidHavePic = true;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            buketItem.get(bid).add(item);
        }
        // buketMapName receives the item's own bucket name here, while imageNameIDS holds the
        // collage string for this bucket.
        buketMapName.put(bid, item.getBuketDisplayName());
        if (item.isCamera()) {
            this.camerBucketId = item.getBuketId();
        }

    }

    /**
     * Only the first item's path is used, cut before its last slash: "/a/b/c.jpg" gives "/a/b". A
     * path with no slash, a null path, or an unknown or empty bucket gives null.
     */
    public String getBucketPath(String buketId) {
        List<ImageMediaItem> mitem = buketItem.get(buketId);
        if (mitem != null && mitem.size() > 0) {
            ImageMediaItem item = mitem.get(0);
            String cpath = item.getData();
            if (cpath == null) {
                return null;
            }
            int index = cpath.lastIndexOf("/");
            if (index >= 0 && index < cpath.length()) {
                return cpath.substring(0, index);
            }
        }
        return null;
    }

    /**
     * Returns the largest date added in the bucket, or 0 when the bucket is unknown or empty.
     */
    public long getBucketLastAddedTime(String buketId) {
        long time = 0;
        try {
            List<ImageMediaItem> mitem = buketItem.get(buketId);
            if (mitem != null) {
                for (ImageMediaItem item : mitem) {
                    if (item.getDateAdded() > time) {
                        time = item.getDateAdded();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 获取(id,获取bucketlist)图片列表
     */
    public List<List<ImageMediaItem>> getBucketList() {
        List<List<ImageMediaItem>> bucketList = new ArrayList<List<ImageMediaItem>>();
        // Comparing time1 with time0 sorts by weight in descending order. The sort reorders the
        // shared imageNameIDS list in place.
        Collections.sort(imageNameIDS, new Comparator<MediaBucket.ImageNameID>() {
            @Override
            public int compare(ImageNameID arg0, ImageNameID arg1) {
                try {
                    long time0 = getBucketWeight(arg0.getId());
                    long time1 = getBucketWeight(arg1.getId());
                    return Long.valueOf(time1).compareTo(time0);//降序
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        for (ImageNameID imageNameID : imageNameIDS) {
            // The stored lists themselves are added, so items added after this call also show up
            // in the returned lists.
            bucketList.add(buketItem.get(imageNameID.getId()));
        }
        return bucketList;
    }

    /**
     * The weights fall in this order: the shared bucket gets Long.MAX_VALUE, Camera folders under
     * DCIM get MAX_VALUE-8, other Camera folders get MAX_VALUE-9, and every other bucket gets its
     * newest date added.
     */
    private long getBucketWeight(String id) {
        long time = getBucketLastAddedTime(id);
        String cpath = getBucketPath(id);
        if (cpath == null) {
            return time;
        }
        // Camera文件夹排在最前面(仅次于全部), DCIM下的Camera更靠前
        if (cpath.contains("Camera")) {
            // Only a last path segment equal to "Camera" counts, so "/x/CameraRoll" keeps its
            // date-based weight.
            try {
                String[] ss = cpath.split("/");
                if (ss != null && ss.length != 0) {
                    String folderName = ss[ss.length - 1];
                    if ("Camera".equals(folderName)) {
                        time = Long.MAX_VALUE - 9;
                        if (cpath.contains("DCIM")) {
                            time = Long.MAX_VALUE - 8;
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        //把全部的处理了一下,让它永远在第一位
        if (String.valueOf(Long.MAX_VALUE).equals(id)) {
            time = Long.MAX_VALUE;
        }
        // A bucket with no date sinks to the end, below any dated bucket.
        if (time == 0) {
            time = Long.MIN_VALUE + 1;
        }
        return time;
    }

    /**
     * 将key相关的值保存在 PrefsName 的文件中
     *
     * @param c
     * @param PrefsName
     * @param key,返回的key
     * @param val
     */
    public static void save(Context c, String PrefsName, String key, String val) {
        // commit writes the change synchronously and blocks until it is stored.
        android.content.SharedPreferences prefs = c.getSharedPreferences(
                PrefsName, c.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * 获得
     *
     * @param c
     * @param PrefsName PrefsName 的文件
     * @param key       返回的key
     */
    public static String get(Context c, String PrefsName, String key) {
        android.content.SharedPreferences prefs = c.getSharedPreferences(
                PrefsName, c.MODE_PRIVATE);
        // Returns null when the key has never been saved.
        return prefs.getString(key, null);
    }

    /**
     * Pairs a bucket's display name with its id and gives the sort key used in getBucketList.
     */
    class ImageNameID {
        public ImageNameID(String buketDisplayName, String bid) {
            this.name = buketDisplayName;
            this.id = bid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        String name = "";
        String id;

    }

    /**
     * An index out of range, or any other failure, falls back to the collage string.
     */
    public String getLisetName(int index) {
        String name;
        try {
            name = imageNameIDS.get(index).getName();
        } catch (Exception e) {
            e.printStackTrace();
            name = mContext.getResources().getString(R.string.lib_album_collage);
        }
        return name;
    }
}
