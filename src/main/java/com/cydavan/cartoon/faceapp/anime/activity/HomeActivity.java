package com.cydavan.cartoon.faceapp.anime.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.adapters.HomePagerAdapter;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectGroupBean;
import com.cydavan.cartoon.faceapp.anime.firebase.FireBaseEventUtils;
import com.cydavan.cartoon.faceapp.anime.firebase.FireBaseUtils;
import com.cydavan.cartoon.faceapp.anime.online.OnlineAIMaterialManager;
import com.cydavan.cartoon.faceapp.anime.utils.NetWorkUtil;
import com.cydavan.cartoon.faceapp.anime.utils.RsaUtils;
import com.cydavan.cartoon.faceapp.anime.view.ViewHomeNetError;
import com.cydavan.cartoon.faceapp.anime.widgt.OnOffViewPager;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.obvivex.sysutillib.sysutillib.PreferencesUtil;

public class HomeActivity extends AppCompatActivity implements Observer {

    private TabLayout tabLayout;
    private OnOffViewPager viewPager;
    private HomePagerAdapter mHomePagerAdapter = null;
    private ImageView mSettingBtn;
    private List<AIEffectGroupBean> mOnlineEffectGroupList;
    private ViewHomeNetError mViewNetError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_home);
        FireBaseUtils.setupFirebaseConfig(this);
        initView();
        requestOnlineData();
        initData();
        FireBaseEventUtils.sendFirebasePoint(this,"home_show");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OnlineAIMaterialManager.getInstance(this).deleteObserver(this);
    }

    private void initView() {
        tabLayout = findViewById(R.id.cut_tab_top);
        viewPager = findViewById(R.id.cut_home_pager);
        viewPager.setOffscreenPageLimit(3);
        mSettingBtn = findViewById(R.id.iv_home_setting);
        mSettingBtn.setOnClickListener(new OnSettingClickListener());
        mViewNetError = findViewById(R.id.view_new_error);
        mViewNetError.showProgress();
        mViewNetError.setTryAgainClickListener(new ViewHomeNetError.OnTryAgainClickListener() {
            @Override
            public void onTryAgainClick() {
                if (NetWorkUtil.isNetworkAvailable(HomeActivity.this)) {
                    mViewNetError.showProgress();
                    OnlineAIMaterialManager.getInstance(HomeActivity.this).reLoadData(HomeActivity.this);
                } else {
                    Toast.makeText(HomeActivity.this, "please check your network!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        if(!NetWorkUtil.isNetworkAvailable(this)){
            mViewNetError.showTryAgain();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private class OnSettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startSettingActivity();
        }

        private void startSettingActivity() {
            Intent intent = new Intent(HomeActivity.this, HomeSettingActivity.class);
            startActivity(intent);
        }
    }

    public void onCardItemClick(AIEffectBean materialBean) {
        try {
            FireBaseEventUtils.sendFirebasePoint(this,"home_item_click");
            openGallery(materialBean);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.warning_no_gallery,
                    Toast.LENGTH_LONG).show();
        }
    }

    protected boolean isAIBoxFirstOpenGallery(AIEffectBean materialFromServer) {
        try {
            String id = materialFromServer.getName();
            if (TextUtils.isEmpty(PreferencesUtil.get(this, "AIBoxGalleryTips", id))) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private void updateData() {
        if (mViewNetError != null) {
            mViewNetError.hideAll();
        }
        mOnlineEffectGroupList = OnlineAIMaterialManager.getInstance(this).getGroupList();
        if (mOnlineEffectGroupList != null && mOnlineEffectGroupList.size() <= 0) {
            mViewNetError.showTryAgain();
        } else {
            mViewNetError.hideAll();
        }
        if (viewPager != null) {
            mHomePagerAdapter = new HomePagerAdapter(this, mOnlineEffectGroupList);
            viewPager.setAdapter(mHomePagerAdapter);
            mHomePagerAdapter.setItemClickCallBack(new HomePagerAdapter.ItemClickCallBack() {
                @Override
                public void onItemClick(AIEffectBean materialBean) {
                    HomeActivityPermissionsDispatcher.onCardItemClickWithPermissionCheck(HomeActivity.this, materialBean);
                }
            });
        }
        if (tabLayout != null && viewPager != null) {
            if (mOnlineEffectGroupList != null && mOnlineEffectGroupList.size() > 0) {
                tabLayout.removeAllTabs();
                // A later data update replaces the listeners of the one before.
                viewPager.clearOnPageChangeListeners();
                tabLayout.clearOnTabSelectedListeners();
                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        TextView textView = tab.getCustomView().findViewById(R.id.cut_g_name);
                        textView.setTextColor(getResources().getColor(R.color.app_tab_title_txt_selected_color));
                        textView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC);
                        textView.setTextSize(19);
                        View icon = tab.getCustomView().findViewById(R.id.cut_g_icon);
                        icon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        TextView textView = tab.getCustomView().findViewById(R.id.cut_g_name);
                        textView.setTextColor(getResources().getColor(R.color.app_tab_title_txt_unselected_color));
                        textView.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
                        textView.setTextSize(14);
                        View icon = tab.getCustomView().findViewById(R.id.cut_g_icon);
                        icon.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                for (int i = 0; i < mOnlineEffectGroupList.size(); i++) {
                    final AIEffectGroupBean group = mOnlineEffectGroupList.get(i);
                    if (group != null) {
                        TabLayout.Tab tab = tabLayout.newTab();
                        View layout = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.app_tab_home_group_title, null);
                        TextView tv = layout.findViewById(R.id.cut_g_name);
                        if (isDestroyed()) {
                            return;
                        }
                        tv.setText(group.getName());
                        tab.setCustomView(layout);
                        if (tab.isSelected()) {
                            tv.setTextSize(21);
                        } else {
                            tv.setTextSize(16);
                        }
                        tabLayout.addTab(tab);
                    }
                }
            }
        }
    }


    public void openGallery(AIEffectBean materialFromServer) {
        Intent intent = new Intent(HomeActivity.this, AISinglePhotoSelectorActivity.class);
        intent.putExtra("ai_material", materialFromServer );
        if (isAIBoxFirstOpenGallery(materialFromServer)&&materialFromServer.getAi_face_num()>0) {

            String id = materialFromServer.getName();
            try {
                PreferencesUtil.save(this, "AIBoxGalleryTips", id, "true");
            } catch (Exception e) {
            }
            intent.putExtra("AIBoxFirstOpenGallery", true);
        } else {
            intent.putExtra("AIBoxFirstOpenGallery", false);
        }
        intent.putExtra("reselect",false);
        startActivity(intent);
    }

    protected void requestOnlineData() {
        OnlineAIMaterialManager.getInstance(this).setAiNetUrl("https://s1.materials-host.example/Material_library/public/index.php/V2/Toonlab/getGroupAI");
        OnlineAIMaterialManager.getInstance(this).setPublicKey(RsaUtils.PUBLIC_KEY);
        OnlineAIMaterialManager.getInstance(this).addObserver(this);
        OnlineAIMaterialManager.getInstance(this).getData();
    }

    @Override
    public void update(Observable o, Object arg) {
        Log.i("xxy", "update");
        if (tabLayout == null) {
            return;
        }
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                updateData();
            }
        });
    }

    private void initData() {

    }
}
