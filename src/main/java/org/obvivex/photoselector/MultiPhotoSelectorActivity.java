/*
 * Base activity for picking several photos from the device's media store; subclasses get the
 * result through onSelectPicturesFinish. onCreate inflates the layout and starts an asynchronous
 * media scan. When the scan finishes, onScanFinish builds a PhotoGridFragment for the first
 * bucket, with a camera tile put in front. Tapping the title rescans and toggles a bucket list,
 * and picking a bucket reloads the same fragment. Each pick or delete goes through
 * PhotoChooseBarView, which holds the selection; the counter text, the style-dependent next button
 * and the grid highlights are then refreshed from the bar, so the bar stays the single source of
 * what is chosen.
 */
package org.obvivex.photoselector;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;

import org.obvivex.photoselector.service.AsyncMediaDbScan23;
import org.obvivex.photoselector.service.AsyncMediaDbScanExecutor;
import org.obvivex.photoselector.service.ImageMediaItem;
import org.obvivex.photoselector.service.MediaBucket;
import org.obvivex.photoselector.service.MediaDbScan;
import org.obvivex.photoselector.service.OnMediaDbScanListener;
import org.obvivex.photoselector.view.PhotoChooseBarView;
import org.obvivex.photoselector.view.adapter.BucketListAdapter;
import org.obvivex.sysutillib.activity.FragmentActivityTemplate;
import org.obvivex.sysutillib.sysutillib.ScreenInfoUtil;

public abstract class MultiPhotoSelectorActivity  extends FragmentActivityTemplate implements PhotoGridFragment.OnPhotoItemSelected, PhotoChooseBarView.OnChooseClickListener {

	//selected max number of photos
 	int max=9;
 	/**
 	 * Format string taking two ints, the chosen count and the limit, e.g. String.format(confirm,
 	 * 3, 9); it is only loaded in onCreate.
 	 */
 	String confirm;
 	/**
 	 * Format string taking the limit alone, shown as a toast when a pick is refused.
 	 */
 	String toastMax;
 	
 	ImageView btBack;
	TextView tx_middle;
	FrameLayout container_list ;
	/**在这里实现底下的选择图片功能*/
	PhotoChooseBarView chooseBarView;
	
	/**
	 * Full-size preview overlay filled by onBigPhotoView; onBackImpl closes it before it would
	 * finish the activity.
	 */
	ImageView album_preview;
	
	LinearLayout top_title_layout;
	TextView tx_title;
	ImageView iv_title;
	ListView listView1;

	View bt_remove;
	View bt_remove2;
	
	Button btOK_1;
	Button btOK_2;
	ImageView btOK_3;
	/**
	 * Scroll-to-top button; onDistanceTop shows it and a tap hides it again after scrolling the
	 * grid up.
	 */
	View at_top;
	
	BucketListAdapter adapter;
	/**每个Grid列的间隔距离*/
	private int GridColumnSpacingPix=0;
	/**
	 * Set equal to the column spacing in onCreate unless a subclass overrides it through
	 * setGridViewColumnSpacing.
	 */
	private int GridRowSpacingPix=0;
	/**
	 * Column count handed to each new grid; the fragment's item width is still built from a
	 * quarter of the screen width.
	 */
	private int GridColumnCnt=4;
	
	/**
	 * Created by onScanFinish or by the first bucket tap, then reused; every use outside those
	 * paths needs a null check.
	 */
	PhotoGridFragment gridFragement;

	/**
	 * One of "1", "2" or "3" picks which next button setConfigStyle toggles; null or any other
	 * value toggles none.
	 */
	String pageStyle;

	private boolean firstImageIsCamera = false;
	
	public MultiPhotoSelectorActivity(){
		
	}

	public void setFirstImageIsCamera(boolean bl) {
		firstImageIsCamera = bl;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The no-title feature must be requested before setContentView, or Android throws when the
		// window is configured.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ps_multi_selector);

		tx_middle=findViewById(R.id.tx_middle);
		
		album_preview = findViewById(R.id.album_preview);
		album_preview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				album_preview.setVisibility(View.GONE);
			}
		});

		top_title_layout=findViewById(R.id.top_title_layout); 
		top_title_layout.setOnClickListener(titleClick());

		at_top = findViewById(R.id.at_top); 
		
		at_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(gridFragement != null){
					gridFragement.atTopList();
					at_top.setVisibility(View.GONE);
				}
			}
		});
		
		container_list=findViewById(R.id.container_list);
		listView1=findViewById(R.id.listView1);
		listView1.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		bt_remove = findViewById(R.id.bt_remove);
		bt_remove2 = findViewById(R.id.bt_remove2);

		bt_remove.setOnClickListener(removePic());
		bt_remove2.setOnClickListener(removePic());

		btOK_1 = findViewById(R.id.btOK_1);
		btOK_1.setVisibility(View.GONE);
		
		btOK_2 = findViewById(R.id.btOK_2);
		btOK_2.setVisibility(View.GONE);
		
		btOK_3 = findViewById(R.id.btOK_3);
		btOK_3.setVisibility(View.GONE);

		btOK_1.setOnClickListener(toNext());
		btOK_2.setOnClickListener(toNext());
		btOK_3.setOnClickListener(toNext());
		
		confirm=getResources().getString(R.string.photo_selected);
		toastMax = getResources().getString(R.string.max_photo_selected);
        // Shows 0 out of the default limit until setMaxPickPhotos or a pick rewrites it.
        String count=String.format(confirm,0,max);
        tx_middle.setText(count);
		
        // 3dp converted to pixels for this screen density, used for both grid gaps.
        GridColumnSpacingPix = ScreenInfoUtil.dip2px(this, 3);

        GridRowSpacingPix = GridColumnSpacingPix;

		// API 10 and lower use the AsyncMediaDbScan23 scanner; newer versions use the shared
		// executor singleton.
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){ //v2.3.x
			MediaDbScan mediaDbScan = new MediaDbScan();
			AsyncMediaDbScan23 scan23 = new AsyncMediaDbScan23(this.getMyContext(),mediaDbScan );
			scan23.setOnMediaDbScanListener(new OnMediaDbScanListener(){
                @Override
                public void onMediaDbScanFinish(MediaBucket bucket) {
                    onScanFinish(bucket);
                    dismissProcessDialog();
                }
			});
			scan23.execute();
		}else{
			// The singleton is initialised with this activity and a fresh MediaDbScan before
			// getInstance hands it out.
			AsyncMediaDbScanExecutor.initThumbLoader(this,new MediaDbScan());
			AsyncMediaDbScanExecutor mediaDbScan = AsyncMediaDbScanExecutor.getInstance();
			mediaDbScan.setOnMediaDbScanListener(new OnMediaDbScanListener(){
                @Override
                public void onMediaDbScanFinish(MediaBucket bucket) {
                    onScanFinish(bucket);
                    // The thumb loader is shut down once the first scan is delivered, and later
                    // title taps scan with AsyncMediaDbScan23 on every API level.
                    AsyncMediaDbScanExecutor.shutdownThumbLoder();
                    dismissProcessDialog();
                }
			});
			mediaDbScan.execute();
		}
		
		tx_title=findViewById(R.id.tx_title);
		iv_title=findViewById(R.id.iv_title);

		btBack=findViewById(R.id.btBack);
		btBack.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                onBackImpl();
            }
        });

		
		chooseBarView=findViewById(R.id.photoChooseBarView1);
		chooseBarView.setOnChooseClickListener(this);

		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter item is the bucket's list of media items, mutated in place below.
                List<ImageMediaItem> list = (List<ImageMediaItem>)adapter.getItem(position);
                // The camera tile goes in only when the list is non-empty and does not already
                // start with one, so tapping the same bucket twice does not add a second tile; an
                // empty bucket gets no tile.
                if(list != null && list.size() > 0 && !list.get(0).isCamera()) {
                    ImageMediaItem item = new ImageMediaItem();
                    item.setCamera(true);
                    list.add(0, item);
                }
                at_top.setVisibility(View.GONE);
                if(gridFragement == null) {
                    // Cell width is a quarter of the screen width, e.g. 1080 / 4 = 270 pixels.
                    gridFragement = PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(MultiPhotoSelectorActivity.this) / 4);
                    gridFragement.setGridViewColumnSpacing(GridColumnSpacingPix, GridRowSpacingPix);
                    gridFragement.setGrideColumnCnt(GridColumnCnt);
                    gridFragement.setContext(MultiPhotoSelectorActivity.this);
                    gridFragement.setOnPhotoItemSelected(MultiPhotoSelectorActivity.this);
                    gridFragement.setDisplayData(list, false);
                    getSupportFragmentManager().beginTransaction().add(R.id.container, gridFragement).commitAllowingStateLoss();
                }else{
                    // Reuse path: old bitmaps are released before the new bucket's data replaces
                    // the grid contents.
                    gridFragement.clearBitmapMemory();
                    gridFragement.setContext(MultiPhotoSelectorActivity.this);
                    gridFragement.setDisplayData(list, true);
                    FragmentTransaction transaction= getSupportFragmentManager().beginTransaction();


                    transaction.show(gridFragement);

                    transaction.commitAllowingStateLoss();

                    try{

                        // The chosen items are pushed back in after the data swap so photos
                        // already in the bar appear highlighted in the new bucket; any exception
                        // is only printed.
                        List<ImageMediaItem> choosedList=chooseBarView.getMediaItem();

                        gridFragement.setChosenItems(choosedList);

                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }

                // The title shows the chosen bucket's name, and the list closes with the arrow
                // reset to drop-down.
                String buckDisName = adapter.getBuckDisName(position);
                tx_title.setText(buckDisName);
                container_list.setVisibility(View.GONE);
                iv_title.setImageDrawable(getResources().getDrawable(R.drawable.drop_down));
            }
        });
	}
	
	/**
	 * Shared by both remove buttons; empties the bar, then clears every highlight in the grid if
	 * it exists.
	 */
	private OnClickListener removePic(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				chooseBarView.removeAll();
				if(gridFragement != null){
					gridFragement.setChosenItems(null);
				}
			}
			
		};
	}

	/**
	 * All three next buttons use this listener, so each of them hands control to the bar's
	 * ClickToNext.
	 */
	private OnClickListener toNext(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				chooseBarView.ClickToNext();
			}

		};
	}

	/**
	 * Every title tap runs a fresh scan, so opening and closing the bucket list both wait for a
	 * scan to finish before onScanList toggles the list.
	 */
	private OnClickListener titleClick(){
		return new OnClickListener(){
			@Override
			public void onClick(View v) {
				MediaDbScan mediaDbScan = new MediaDbScan();
				AsyncMediaDbScan23 scan23 = new AsyncMediaDbScan23(MultiPhotoSelectorActivity.this.getMyContext(),mediaDbScan );
				scan23.setOnMediaDbScanListener(new OnMediaDbScanListener(){
                    @Override
                    public void onMediaDbScanFinish(MediaBucket bucket) {
                        onScanList(bucket);
                        dismissProcessDialog();
                    }
				});
				scan23.execute();
			}

		};
	}
	
	//directory list show&hide animation
	private void showListAnimation(){
		// Plays the appear animation on the bucket list; the listener callbacks do nothing.
		if(listView1 == null)
			return;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.appear);
		listView1.startAnimation(animation);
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
	 * After the disappear animation ends, the list is cleared of its animation and set INVISIBLE.
	 */
	public void hideDirList(){
		if(listView1 == null)
			return;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.disappear);
		listView1.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {          
            
			@Override  
            public void onAnimationStart(Animation animation) {
            	
            }  
              
            @Override  
            public void onAnimationRepeat(Animation animation) {  
  
            }  
              
            @Override  
            public void onAnimationEnd(Animation animation) {
            	if(listView1 == null)
        			return;
                listView1.clearAnimation(); 
                listView1.setVisibility(View.INVISIBLE);
            }  
        });
	}
	
    /**
     * Toggles the bucket list: when hidden and the scan returned a bucket, it builds a new adapter
     * and shows the list with the up arrow; a null bucket keeps it hidden; when already shown, it
     * hides it.
     */
    private void onScanList(MediaBucket bucket) {

        if(container_list.getVisibility()==View.GONE){
            if(bucket!=null){
                container_list.setVisibility(View.VISIBLE);
                iv_title.setImageDrawable(getResources().getDrawable(R.drawable.drop_up));

                List<List<ImageMediaItem>> list=bucket.getBucketList();

                Log.v("lb", String.valueOf(list.size()));

                adapter=new BucketListAdapter(this);
                if(listView1 != null){
                	adapter.setListView(listView1);
                }
                adapter.setBuckets(bucket,list);

                listView1.setAdapter(adapter);
				showListAnimation();
            }
        }else{
            container_list.setVisibility(View.GONE);
            iv_title.setImageDrawable(getResources().getDrawable(R.drawable.drop_down));
			hideDirList();
        }
    }
    
	/**
	 * Only the first bucket list is displayed initially. An empty bucket list makes list.get(0)
	 * throw, which is caught and shown as a "No picture!" toast; a null bucket shows the same
	 * message for longer.
	 */
	private void onScanFinish(MediaBucket bucket) {
		if(bucket!=null){
			container_list.setVisibility(View.GONE);
	        iv_title.setImageDrawable(getResources().getDrawable(R.drawable.drop_down));
			
			List<List<ImageMediaItem>> list=bucket.getBucketList();
            try {
                // An empty first bucket gets no camera tile but still produces an empty grid.
                if (list.get(0).size() > 0 && !list.get(0).get(0).isCamera()) {
                    ImageMediaItem item = new ImageMediaItem();
                    item.setCamera(true);
                    list.get(0).add(0, item);
                }

                // A new fragment is created and added to the container on each call, replacing the
                // reference held in gridFragement.
                gridFragement = PhotoGridFragment.newInstance(ScreenInfoUtil.screenWidth(MultiPhotoSelectorActivity.this) / 4);
                gridFragement.setGridViewColumnSpacing(GridColumnSpacingPix, GridRowSpacingPix);
                gridFragement.setGrideColumnCnt(GridColumnCnt);
                gridFragement.setContext(MultiPhotoSelectorActivity.this);
                gridFragement.setOnPhotoItemSelected(MultiPhotoSelectorActivity.this);
                gridFragement.setDisplayData(list.get(0), false);

                getSupportFragmentManager().beginTransaction().add(R.id.container, gridFragement).commitAllowingStateLoss();
            }catch (Exception e){
                e.printStackTrace();
                Toast.makeText(this,"No picture!",Toast.LENGTH_SHORT).show();
            }
		}else {
            Toast.makeText(this, "No picture!", Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Stored for grids created later and pushed to the current grid if one exists.
	 */
	public void setGridViewColumnCnt(int cnt){
		GridColumnCnt=cnt;
		if(gridFragement!=null){
			gridFragement.setGrideColumnCnt(cnt);
		}
	}
	
	/**
	 * Both values are kept for later grids and applied at once to an existing grid.
	 */
	public void setGridViewColumnSpacing(int column,int row){
		GridColumnSpacingPix=column;
		GridRowSpacingPix=row;
		
		if(gridFragement!=null){
			gridFragement.setGridViewColumnSpacing(column, row);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the adapter, grid bitmaps and bar resources and drops the references before the
		// framework destroys the activity.
		if(adapter!=null){
			adapter.dispose();
		} 
		adapter=null;
		
		if(gridFragement!=null){
			gridFragement.clearBitmapMemory();
		} 
		gridFragement=null;
		
		if(chooseBarView!=null){
			chooseBarView.dispose();
		}
		chooseBarView=null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**设定最多可以选多少张图片*/
	public void setMaxPickPhotos(int nMax){
        // Needs onCreate to have run, since it reads confirm, tx_middle and chooseBarView; the
        // counter is reset to show 0 chosen with the new limit.
        String count=String.format(confirm,0,nMax);
        tx_middle.setText(count);
		chooseBarView.setMax(nMax);
		max=nMax;
	}

	@Override
	public void photoItemSelected(ImageMediaItem item, View selectedView) {
		if(item.isCamera()){
			onCameraClick();
			return;
		} else {
            if (chooseBarView.getItemCount() >= max) {
                Toast.makeText(this, String.format(toastMax, max), Toast.LENGTH_SHORT).show();
                return;
            }

            chooseBarView.addItem(item);

            String count = String.format(confirm, chooseBarView.getItemCount(), max);
            tx_middle.setText(count);

            if (chooseBarView.getItemCount() >= 1) {
                showNext();
            } else {
                hideNext();
            }

            List<ImageMediaItem> choosedList = chooseBarView.getMediaItem();

            gridFragement.setChosenItems(choosedList);
        }

	}

	@Override
	public void onBigPhotoView(ImageMediaItem item) {
		try{
			// Glide skips its memory cache for this full-size image.
			Glide.with(this).load(item.getImgUri()).apply(new RequestOptions().skipMemoryCache(true)).into(album_preview);
			album_preview.setVisibility(View.VISIBLE);
			// The persisted counter is bumped before it is read, so the hint toast appears on the
			// first, second and third previews ever, and never again.
			MultiPhotoSelectorActivity.setTotalShowCount(this);
			
			if(getTotalShowCount(this)<=3){
				Toast.makeText(this, "Click the picture return to the album", Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void setTotalShowCount(Context ctx){
		int total=getTotalShowCount(ctx);
		total++;
		
		// Read, increment and write of one private preference; commit writes synchronously on the
		// calling thread.
		SharedPreferences preferences = ctx.getSharedPreferences("BIT_PHOTO_COUNT", Context.MODE_PRIVATE);
		Editor editor=preferences.edit();
		editor.putInt("BIT_PHOTO_NUMBER", total);
		editor.commit();
	}
	/**
	 * 返回大图预览已显示的次数
	 */
	public static int getTotalShowCount(Context context) {
		// The stored value defaults to 0 when nothing has been saved yet.
		int total=0;
		
        SharedPreferences preferences = context.getSharedPreferences("BIT_PHOTO_COUNT", Context.MODE_PRIVATE);
        total = preferences.getInt("BIT_PHOTO_NUMBER", 0);
		
		return total;
	}


	@Override
	public void onNextShow(boolean isShow) {
		// Without a configured style there is no next button to toggle.
		if(pageStyle != null){
			setConfigStyle(pageStyle, isShow);
		}
	}
	
	@Override
	public void onDistanceTop(int top) {
		// Any reported distance above 2 reveals the scroll-to-top button; 2 or less hides it.
		if(top > 2){
			at_top.setVisibility(View.VISIBLE);
		}else{
			at_top.setVisibility(View.GONE);
		}
	}

	public void onCameraClick() {
		// The camera is started only when external storage is mounted; otherwise the sd_not_exist
		// message is shown.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Clears the static flag before control leaves for the camera app.
			mAppopenAdSwitch = false;
			Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes its picture to the URI from CameraUtils, and the
			// write-permission flag lets it write there; the result returns with
			// COLLAGE_CAMERA_WITH_DATA.
			mIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraUtils.getOutputMediaFileUri(this));
			mIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(mIntent, COLLAGE_CAMERA_WITH_DATA);
		} else {
			onCameraTakePictureException(getResources().getString(R.string.sd_not_exist));
		}
	}

	/**相机拍照出错时的处理*/
	private void onCameraTakePictureException(String errInfo){
		String picNotExist = getResources().getString(R.string.pic_not_exist);
		Toast.makeText(this, TextUtils.isEmpty(errInfo) ? picNotExist : errInfo, Toast.LENGTH_LONG).show();
	}

	/**
	 * Request code tagging the camera intent, matched in onActivityResult.
	 */
	public static final int COLLAGE_CAMERA_WITH_DATA = 2;
    /**
     * Public static, so its value is shared by every instance and outlives this activity.
     */
    public static boolean mAppopenAdSwitch = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for the camera request is handled; cancellations and other
		// codes are ignored here.
		if (resultCode == RESULT_OK && requestCode == COLLAGE_CAMERA_WITH_DATA) {
            // The photo path comes from the static CameraUtils.sCameraPath; an empty value means
            // no path was recorded, so nothing is added.
            if(TextUtils.isEmpty(CameraUtils.sCameraPath)){
                MultiPhotoSelectorActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MultiPhotoSelectorActivity.this,
                                "Photo disappeared,please take another photo", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
			File f = new File(CameraUtils.sCameraPath);
			Uri contentUri = Uri.fromFile(f);

			if (f.exists()) {

				// The captured file becomes a camera-photo item and goes through photoItemSelected
				// with no view, so the same limit, counter and highlight updates apply as for a
				// grid pick.
				ImageMediaItem item = new ImageMediaItem();
				item.setCameraPicPathname(CameraUtils.sCameraPath);
				item.setCameraPic(contentUri);
				item.setCameraPhoto(true);

				photoItemSelected(item,null);
			} else {
				onCameraTakePictureException(getResources().getString(R.string.pic_not_exist));
			}
		}
	}
	
	@Override
	public void choosedClick(List<Uri> uriList, List<ImageMediaItem> mediaList) {
		// Only the URIs reach the subclass; the media item list is not used.
		onSelectPicturesFinish(uriList);
	}

	/**选择好的照片后调用，必须在继承类中覆盖这个函数*/
	public abstract void onSelectPicturesFinish(List<Uri> uriList);

	@Override
	public void ItemDelete(ImageMediaItem item) {
		String count=String.format(confirm,chooseBarView.getItemCount(),max);
		tx_middle.setText(count);

        if(chooseBarView.getItemCount()>=1){
            showNext();
        }
        else{
            hideNext();
        }

        List<ImageMediaItem> choosedList=chooseBarView.getMediaItem();
		if(gridFragement != null)
			gridFragement.setChosenItems(choosedList);
	}
	
	public List<Uri> getChoosedUris(){
		return chooseBarView.getChoosedUris();
	}
	
	
	/**将List<ImageMediaItem>中的Item添加到chooseBarView中*/
	public void ChooseBarViewAddMediaItem(List<ImageMediaItem> itemList){
		if(chooseBarView==null)
			return;
		
		for (int i = 0; i < itemList.size(); i++) {
			ImageMediaItem item=itemList.get(i);
			if (item != null)
				chooseBarView.addItem(item);
		}
		
		if(tx_middle!=null){
			String count=String.format(confirm,chooseBarView.getItemCount(),max);
			tx_middle.setText(count);
		}
	}
	
	protected void setSelectorColor(int colorRId){
		// colorRId is a color resource id, applied as the background of the five bar and list
		// views.
		findViewById(R.id.topbar).setBackgroundColor(getResources().getColor(colorRId));
		findViewById(R.id.listView1).setBackgroundColor(getResources().getColor(colorRId));
		findViewById(R.id.middlelayout).setBackgroundColor(getResources().getColor(colorRId));
		findViewById(R.id.photoChooseBarView1).setBackgroundColor(getResources().getColor(colorRId));
		findViewById(R.id.layout_bottom).setBackgroundColor(getResources().getColor(colorRId));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event is handled, not auto-repeats, and it is consumed so the
		// default finish does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackImpl();
	        return true;
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	public void onBackImpl(){
		// Back closes the innermost layer first: an open bucket list, then an open preview, and
		// only then finishes the activity and calls backEvent.
		if(container_list.getVisibility()==View.GONE){
			if(album_preview.getVisibility()==View.GONE){
				finish();
				backEvent();
			}else{
				album_preview.setVisibility(View.GONE);
			}
		}else{
			iv_title.setImageDrawable(getResources().getDrawable(R.drawable.drop_down));
			container_list.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Subclass hook called by onBackImpl right after finish().
	 */
	public void backEvent(){}
	
	public void nextEvent(){}
	
	/**
	 * Context handed to the media scanners; returns the activity itself.
	 */
	public Context getMyContext(){
		return this;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the options menu has no items.
		return true;
	}

	/**
	 * The style is stored first, so showNext and hideNext reuse it. Style 2 expects tx_middle
	 * inside a FrameLayout and style 3 expects at_top inside a RelativeLayout, otherwise the casts
	 * throw.
	 */
	protected void setConfigStyle(String configStyle, boolean isShow){
		pageStyle = configStyle;
		switch(configStyle == null ? "" : configStyle){
		case "1":
			if(isShow){
				btOK_1.setVisibility(View.VISIBLE);
			}else{
				btOK_1.setVisibility(View.GONE);
			}
			break;
		case "2":
			FrameLayout.LayoutParams tx_LayoutParams = (FrameLayout.LayoutParams) tx_middle.getLayoutParams();
			// Style 2 moves the counter 5dp in from the left and shows the second remove button
			// instead of the first.
			tx_LayoutParams.leftMargin = ScreenInfoUtil.dip2px(this, 5);
			bt_remove2.setVisibility(View.VISIBLE);
			bt_remove.setVisibility(View.GONE);
			
			if(isShow){
				btOK_2.setVisibility(View.VISIBLE);
			}else{
				btOK_2.setVisibility(View.GONE);
			}
			break;
		case "3":
			RelativeLayout.LayoutParams atLayoutParams = (RelativeLayout.LayoutParams) at_top.getLayoutParams();
			// Style 3 raises the scroll-to-top button 220dp above the bottom.
			atLayoutParams.bottomMargin = ScreenInfoUtil.dip2px(this, 220);
			
			if(isShow){
				btOK_3.setVisibility(View.VISIBLE);
			}else{
				btOK_3.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	/**
	 * Shows the next button for the stored style; with no style set, nothing changes.
	 */
	private void showNext(){
		setConfigStyle(pageStyle, true);
	}
	
	private void hideNext(){
		setConfigStyle(pageStyle, false);
	}
}
