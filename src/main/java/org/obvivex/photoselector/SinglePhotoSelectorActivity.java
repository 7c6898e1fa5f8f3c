/*
 * Lets the user pick one photo from the device's media database, or take a new one with the
 * camera, and hands the result to abstract callbacks that a subclass implements. onCreate calls
 * init, which wires the title bar and bucket list and starts a first media scan; that scan's
 * result goes to initScan, which builds a PhotoGridFragment for the first bucket with a camera
 * entry in front. Tapping the title runs a second scan, only while no BucketListAdapter exists, to
 * fill the bucket list, and then shows or hides that list. Picking a bucket reloads the same
 * fragment with that bucket's items. Grid taps arrive in photoItemSelected, and camera shots come
 * back through onActivityResult.
 */
package org.obvivex.photoselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.List;

import org.obvivex.photoselector.service.AsyncMediaDbScan23;
import org.obvivex.photoselector.service.AsyncMediaDbScanExecutor;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.photoselector.service.MediaBucket;
import org.obvivex.photoselector.service.MediaDbScan;
import org.obvivex.photoselector.service.OnMediaDbScanListener;
import org.obvivex.photoselector.view.adapter.BucketListAdapter;
import org.obvivex.sysutillib.activity.FragmentActivityTemplate;
import org.obvivex.sysutillib.sysutillib.ScreenInfoUtil;

/**
 * Base activity for single-photo selection. It listens for grid taps as the fragment's
 * OnPhotoItemSelected, and a subclass must implement the four result callbacks declared near the
 * end.
 */
public abstract class SinglePhotoSelectorActivity extends FragmentActivityTemplate implements PhotoGridFragment.OnPhotoItemSelected {

    /**
     * The one grid fragment shown in the container. It is created by initScan, by the first bucket
     * pick or by onScanFinish, reused afterwards, and disposed in onDestroy.
     */
    PhotoGridFragment gridFragement=null;
    /**
     * Stays -1 until a bucket is picked. Closing the list from the title bar uses it to restore
     * that bucket's name in the title.
     */
    int mSelectPostion=-1;
    protected ListView mListView;
    GridView mGridView;
    BucketListAdapter adapter;
    /**
     * When true, the title arrow flips between drop_up and drop_down while the list opens and
     * closes; when false, the whole title bar is hidden while the list is shown.
     */
    public boolean isShowHideDirIcon=false;

    /**
     * Open or closed state that the title click toggles. It is also cleared when a bucket pick's
     * hide animation ends.
     */
    public boolean isShowDirList=false;
    TextView tx_title;
    private ImageView selectDir;

    /**
     * When true, the next onScanFinish loads the first bucket straight into the grid instead of
     * opening the list. It is reset after that one use.
     */
    public boolean isFirstLoadNull=false;

    /**
     * Defaults passed to the fragment when it is built. onCreate replaces both spacings with 3 dp
     * converted to pixels.
     */
    private int GridColumnCnt=4;
    private int GridColumnSpacingPix=0;
    private int GridRowSpacingPix=0;

    /**
     * Set through setFirstImageIsCamera. It makes bucket picks and the first-load path in
     * onScanFinish check for a camera entry at the front.
     */
    private boolean firstImageIsCamera =false;

    //拍照返回请求
    public static final int CAMERA_WITH_DATA = 0X002;

    /**
     * Static flag that onCameraClick sets to false before launching the camera; nothing in this
     * class sets it back to true.
     */
    public static boolean mAppopenAdSwitch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ps_single_selector);

        // Both spacings get the same value, which is later pushed to the fragment through
        // setGridViewColumnSpacing.
        GridColumnSpacingPix = GridRowSpacingPix = ScreenInfoUtil.dip2px(this,3);
        init();
        // These setters forward to the fragment only if a scan callback has already created it;
        // otherwise the fields keep the values for when it is built.
        setGridViewColumnCnt(GridColumnCnt);
        setGridViewColumnSpacing(GridColumnSpacingPix,GridRowSpacingPix);
    }

    /**
     * Can be called again. Any earlier list view's children are cleared before the views are
     * looked up afresh.
     */
    public void init(){
        if(mListView != null) {
            mListView.removeAllViewsInLayout();
        }
        mListView = null;
        mGridView = findViewById(R.id.gridView);
        mListView=findViewById(R.id.listView1);
        tx_title = findViewById(R.id.tx_title);
        findViewById(R.id.btBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The subclass hook runs before finish, so it still sees a live activity.
                onBackEvent();
                SinglePhotoSelectorActivity.this.finish();
            }
        });
        selectDir = findViewById(R.id.iv_title);

        findViewById(R.id.top_title_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the list needs the adapter. The first open scans the media database and
                // onScanFinish builds the adapter; later opens reuse it.
                if(!isShowDirList){
                    isShowDirList=true;
                    showProcessDialog();
                    if(adapter==null){
                        // API 10 and below use AsyncMediaDbScan23. Newer versions use the shared
                        // executor, which is given this activity and a fresh scanner before
                        // getInstance is called.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                            MediaDbScan scanner = new MediaDbScan();
                            AsyncMediaDbScan23 scan = new AsyncMediaDbScan23(getMyContext(), scanner);
                            scan.setOnMediaDbScanListener(new OnMediaDbScanListener() {

                                @Override
                                public void onMediaDbScanFinish(MediaBucket buckets) {
                                    onScanFinish(buckets);
                                }
                            });
                            scan.execute();
                        }
                        else {
                            MediaDbScan scanner = new MediaDbScan();
                            AsyncMediaDbScanExecutor.initThumbLoader(SinglePhotoSelectorActivity.this, scanner);
                            AsyncMediaDbScanExecutor scanExe = AsyncMediaDbScanExecutor.getInstance();
                            scanExe.setOnMediaDbScanListener(new OnMediaDbScanListener() {

                                @Override
                                public void onMediaDbScanFinish(MediaBucket buckets) {
                                    onScanFinish(buckets);

                                    // 清除线程池
                                    AsyncMediaDbScanExecutor.shutdownThumbLoder();

                                }
                            });
                            scanExe.execute();
                        }

                    }else{
                        // The adapter already exists, so the list is shown at once and the dialog
                        // opened above is dismissed with no scan.
                        mListView.setVisibility(View.VISIBLE);
                        dismissProcessDialog();
                        if(isShowHideDirIcon){
                            selectDir.setImageResource(R.drawable.drop_up);
                        }else{
                            findViewById(R.id.top_title_layout).setVisibility(View.INVISIBLE);
                        }
                        showListAnimation();
                    }
                }else{
                    isShowDirList=false;

                    // Closing from the title plays the disappear animation; hideDirList's end
                    // handler hides the list after it finishes.
                    hideDirList();
                    selectDir.setImageResource(R.drawable.drop_down);
                    // If the adapter is still null or the position is still -1, the lookup can
                    // throw. The catch only logs it and leaves the title unchanged.
                    try {
                        String buckDisName = adapter.getBuckDisName(mSelectPostion);
                        tx_title.setText(buckDisName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // With no adapter yet, the tap is turned into a title click, which starts the
                // bucket scan.
                if(adapter==null){

                    findViewById(R.id.top_title_layout).performClick();
                }else{

                    List<ImageMediaItem> list = (List<ImageMediaItem>) adapter.getItem(position);
                    // A non-empty bucket gets a camera entry at the front unless it already starts
                    // with one, so tapping the same bucket again adds no second entry.
                    if(list!=null && list.size()>0){
                        if(!(list.get(0).isCamera())){
                            ImageMediaItem imageMediaItem=new ImageMediaItem();
                            imageMediaItem.setCamera(true);
                            list.add(0,imageMediaItem);
                        }
                    }

                    // After the step above, this check only adds an entry when the first item is
                    // still not a camera entry.
                    if(firstImageIsCamera){
                        //第一项为相机
                        if(list.size()>0 && !(list.get(0).isCamera())){
                            ImageMediaItem imageMediaItem=new ImageMediaItem();
                            imageMediaItem.setCamera(true);
                            list.add(0,imageMediaItem);
                        }
                    }

                    mSelectPostion=position;
                    if(gridFragement==null){
                        // Built lazily with a third of the screen width as its argument; a 1080 px
                        // wide screen gives 360.
                        gridFragement= PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(SinglePhotoSelectorActivity.this)/3);
                        gridFragement.setGridViewColumnSpacing(GridColumnSpacingPix,GridRowSpacingPix);
                        gridFragement.setGrideColumnCnt(GridColumnCnt);
                        gridFragement.setSingleSelector(true);
                        gridFragement.setContext(SinglePhotoSelectorActivity.this);
                        gridFragement.setOnPhotoItemSelected(SinglePhotoSelectorActivity.this);
                        gridFragement.setDisplayData(list,false);
                        getSupportFragmentManager().beginTransaction()
                                .add(R.id.container, gridFragement)
                                .commitAllowingStateLoss();
                    }else{
                        // Reusing the fragment: cached bitmaps are cleared before the new list is
                        // set with true, and the fragment is shown in case it was hidden.
                        gridFragement.clearBitmapMemory();
                        gridFragement.setContext(SinglePhotoSelectorActivity.this);
                        gridFragement.setDisplayData(list,true);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.show(gridFragement);
                        transaction.commitAllowingStateLoss();
                    }
                    String buckDisName =  adapter.getBuckDisName(position);
                    tx_title.setText(buckDisName);
                    // Picking a bucket closes the list with the same disappear animation; the end
                    // handler clears isShowDirList and restores the title bar or the down arrow.
                    Animation animation = AnimationUtils.loadAnimation(SinglePhotoSelectorActivity.this, R.anim.disappear);
                    mListView.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            isShowDirList=false;
                            mListView.clearAnimation();
                            mListView.setVisibility(View.INVISIBLE);

                            if(isShowHideDirIcon){

                                selectDir.setImageResource(R.drawable.drop_down);
                            }else{
                                findViewById(R.id.top_title_layout).setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }

            }
        });

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            MediaDbScan scanner = new MediaDbScan();
            AsyncMediaDbScan23 scan = new AsyncMediaDbScan23(getMyContext(), scanner);
            scan.setOnMediaDbScanListener(new OnMediaDbScanListener() {

                @Override
                public void onMediaDbScanFinish(MediaBucket buckets) {
                    initScan(buckets);

                    dismissProcessDialog();
                }
            });
            scan.execute();
        }
        else {

            // 初始化线程池
            AsyncMediaDbScanExecutor.initThumbLoader(this, new MediaDbScan());
            AsyncMediaDbScanExecutor scanExe = AsyncMediaDbScanExecutor
                    .getInstance();

            scanExe.setOnMediaDbScanListener(new OnMediaDbScanListener() {

                @Override
                public void onMediaDbScanFinish(MediaBucket buckets) {
                    initScan(buckets);

                    // 清除线程池
                    AsyncMediaDbScanExecutor.shutdownThumbLoder();
                    dismissProcessDialog();
                }
            });
            scanExe.execute();
        }
    }

    protected void initScan(MediaBucket buckets){

        // A null result means the scan found nothing and only a toast is shown.
        if (null != buckets) {

            List<List<ImageMediaItem>> bucketList = buckets.getBucketList();
            try {
                // The first bucket always gets a leading camera entry here, whatever
                // firstImageIsCamera is set to.
                if(bucketList.size()>0 ){
                    if(bucketList.get(0).size()>0 && !(bucketList.get(0).get(0).isCamera())){
                        ImageMediaItem imageMediaItem=new ImageMediaItem();
                        imageMediaItem.setCamera(true);
                        bucketList.get(0).add(0,imageMediaItem);
                    }
                }

                // A new fragment is created and added on each call, using a quarter of the screen
                // width; 1080 px gives 270.
                gridFragement= PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(SinglePhotoSelectorActivity.this)/4);
                gridFragement.setGridViewColumnSpacing(GridColumnSpacingPix,GridRowSpacingPix);
                gridFragement.setGrideColumnCnt(GridColumnCnt);
                gridFragement.setSingleSelector(true);
                gridFragement.setContext(SinglePhotoSelectorActivity.this);
                gridFragement.setOnPhotoItemSelected(SinglePhotoSelectorActivity.this);
                gridFragement.setDisplayData(bucketList.get(0),false);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, gridFragement)
                        .commitAllowingStateLoss();
            }catch (Exception e){
                e.printStackTrace();

                Toast.makeText(SinglePhotoSelectorActivity.this, "No picture!", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(SinglePhotoSelectorActivity.this, "No picture!", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu stays empty.
        return true;
    }

    /**
     * Only affects bucket picks and the first-load path in onScanFinish, not initScan.
     */
    public void setFirstImageIsCamera(boolean val){
        firstImageIsCamera=val;
    }

    /**
     * Plays the appear animation on the list; the listener does nothing when it ends.
     */
    private void showListAnimation(){
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.appear);
        mListView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
    }


    /**
     * Called from the title-click scans. It builds the bucket adapter and then either shows the
     * bucket list or, when isFirstLoadNull is set, loads the first bucket straight into the grid.
     */
    private void onScanFinish(MediaBucket buckets){
        if (null != buckets) {
            dismissProcessDialog();
            List<List<ImageMediaItem>> bucketList = buckets.getBucketList();

            adapter=new  BucketListAdapter(this);
            // After onDestroy the list view is null, so a late scan result stops here. The new
            // adapter is then left in the field, undisposed.
            if(mListView == null) {
                return;
            }
            adapter.setListView(mListView);
            adapter.setBuckets(buckets, bucketList);
            mListView.setAdapter(adapter);
            if(isFirstLoadNull){
                this.isFirstLoadNull=false ;
                // With no buckets the first-load path stops after the flag is reset, leaving the
                // grid as it was.
                if(adapter.getCount()<=0){
                    return;
                }
                List<ImageMediaItem> list =(List<ImageMediaItem>) adapter.getItem(0);

                if(firstImageIsCamera){
                    //第一项为相机
                    if(list.size()>0 && !(list.get(0).isCamera())){
                        ImageMediaItem imageMediaItem=new ImageMediaItem();
                        imageMediaItem.setCamera(true);
                        list.add(0,imageMediaItem);
                    }
                }

                // An empty first bucket creates and updates nothing; otherwise the fragment is
                // built or reused in the same way as on a bucket pick.
                if(list.size()>0 && gridFragement == null){
                    gridFragement= PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(this)/3);
                    gridFragement.setGridViewColumnSpacing(GridColumnSpacingPix,GridRowSpacingPix);
                    gridFragement.setGrideColumnCnt(GridColumnCnt);
                    gridFragement.setSingleSelector(true);
                    gridFragement.setContext(this);
                    gridFragement.setOnPhotoItemSelected(this);
                    gridFragement.setDisplayData(list,false);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.container, gridFragement)
                            .commitAllowingStateLoss();
                }else if(list.size()>0 && gridFragement != null){

                    gridFragement.clearBitmapMemory();
                    gridFragement.setContext(this);
                    gridFragement.setDisplayData(list,true);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.show(gridFragement);
                    transaction.commitAllowingStateLoss();

                }
            }
            else{
                // The normal path after the first title tap: the list and container become visible
                // and the title bar changes as set by isShowHideDirIcon.
                mListView.setVisibility(View.VISIBLE);
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                if(isShowHideDirIcon){
                    selectDir.setImageResource(R.drawable.drop_up);
                }else{
                    findViewById(R.id.top_title_layout).setVisibility(View.INVISIBLE);
                }
                showListAnimation();
            }

        }
        else {
            dismissProcessDialog();
            Toast.makeText(SinglePhotoSelectorActivity.this, "No picture!", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onDestroy() {
        // The fragment and adapter are disposed and their fields nulled before super.onDestroy, so
        // any later null checks on these fields see the activity as torn down.
        if(gridFragement!=null){
            gridFragement.dispose();
            gridFragement = null;
        }
        if(this.mListView != null) {
            mListView.removeAllViewsInLayout();
        }
        mListView = null;
        if(adapter!=null){
            adapter.dispose();
        }
        adapter = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        // The progress dialog is dismissed on every pause, even if a scan is still running.
        dismissProcessDialog();

        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key follows the same path as the title-bar back button and consumes
        // the event.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            onBackEvent();
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDistanceTop(int top) {
    }

    @Override
    public void onNextShow(boolean isShow) {
    }

    @Override
    public void photoItemSelected(ImageMediaItem item, View view) {

        // A camera entry launches the camera. Any other item is turned into a file URI from its
        // data path and passed to onSelectPictureFinish.
        if(item.isCamera()){
            //相机
            onCameraClick();
        }else{
            Uri uri = Uri.fromFile(new File(item.getData()));
            if(uri==null){
                onSelectPictureException(getResources().getString(R.string.pic_not_exist));
                return;
            }
            onSelectPictureFinish(uri);
        }
    }

    @Override
    public void onBigPhotoView(ImageMediaItem item) {

    }

    /**
     * Called with the file URI of the photo picked in the grid.
     */
    public abstract void onSelectPictureFinish(Uri fileName);

    public abstract void onSelectPictureException(String exception);

    /**
     * Called when external storage is not mounted, or when the captured file cannot be found.
     */
    public abstract void onCameraTakePictureException(String exception);

    /**
     * Called with the camera output URI once the shot's file is confirmed to exist.
     */
    public abstract void onCameraTakePictureFinish(Uri fileName);

    public void setDirListHideIconVisible(boolean isVisible){
        this.isShowHideDirIcon=isVisible;
    }

    /**
     * The camera needs mounted external storage. The output URI comes from CameraUtils, the camera
     * is given write permission on it, and the result comes back under CAMERA_WITH_DATA.
     */
    public void onCameraClick(){
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //暂时禁用开屏广告
            SinglePhotoSelectorActivity.mAppopenAdSwitch = false;
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputMediaFileUri(SinglePhotoSelectorActivity.this));
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(cameraIntent, CAMERA_WITH_DATA);
        } else {
            onCameraTakePictureException(getResources().getString(R.string.sd_not_exist));
        }
    }

    //------------camera
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful camera result is handled; cancels and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_WITH_DATA) {
                // The captured path is read from CameraUtils.sCameraPath. If it is null or empty,
                // the user is asked to take the photo again and no callback runs.
                if(TextUtils.isEmpty(CameraUtils.sCameraPath)){
                    runOnUiThread(new Runnable() {
                        public void run() {

                            Toast.makeText(SinglePhotoSelectorActivity.this, "Photo disappeared,please take another photo", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                File file=new File(CameraUtils.sCameraPath);

                // This URI is parsed from the raw path string, unlike the file URI that
                // photoItemSelected builds with Uri.fromFile.
                Uri uri = Uri.parse(CameraUtils.sCameraPath);
                if(file.exists()){
                    onCameraTakePictureFinish(uri);
                }else{
                    onCameraTakePictureException(getResources().getString(R.string.pic_not_exist));
                }
            }
        }
    }


    /**
     * Passed to the older scan task as its context.
     */
    public Context getMyContext(){
        return SinglePhotoSelectorActivity.this;
    }

    /**
     * Empty hook that both back paths call just before finish.
     */
    public void onBackEvent(){}

    /**
     * Does nothing if the list view is gone. Otherwise it fades the list out and hides it when the
     * animation ends.
     */
    public void hideDirList(){
        if(mListView==null){
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(SinglePhotoSelectorActivity.this, R.anim.disappear);
        mListView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // onDestroy may null the list view before the animation ends, so the field is
                // checked again here.
                if(mListView==null){
                    return;
                }
                mListView.clearAnimation();
                mListView.setVisibility(View.INVISIBLE);

                if(isShowHideDirIcon){
                    selectDir.setImageResource(R.drawable.drop_down);
                }else{
                    findViewById(R.id.top_title_layout).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The count is stored for fragments built later and forwarded to one that already exists.
     */
    public void setGridViewColumnCnt(int cnt){
        GridColumnCnt=cnt;
        if(gridFragement!=null){
            gridFragement.setGrideColumnCnt(cnt);
        }
    }

    /**
     * Horizontal and vertical spacing in pixels, stored and forwarded in the same way as the
     * column count.
     */
    public void setGridViewColumnSpacing(int hSpacingPix,int vSpacingPix){
        GridColumnSpacingPix=hSpacingPix;
        GridRowSpacingPix=vSpacingPix;

        if(gridFragement!=null){
            gridFragement.setGridViewColumnSpacing(hSpacingPix,vSpacingPix);
        }

    }

}
