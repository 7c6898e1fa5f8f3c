/*
 * Main screen built on BaseLibUIActivity, which it configures through overrides. They supply the
 * settings screen for the header's right button, the photo selector as the remote class, a
 * container layout, a raw local JSON resource and a remote config URL. Double-back exit is
 * enabled, and the four effect, more, multi and single class hooks return null. onGetData has no
 * body, so data the base class delivers is not used here.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.valvito.canshowing.uilib.activity.BaseLibUIActivity;
import com.valvito.canshowing.uilib.bean.MenuBean;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.utils.AppManager;

/**
 * Basic class
 */

public class NewMainActivity extends BaseLibUIActivity {
    /**
     * Assigned in onCreate right after setContentView; containerView returns null if it is asked
     * before then.
     */
    private RelativeLayout rlMain;

    /**
     *jump to homesetting page
     * @return
     */
    @Override
    public Class<?> configHeaderRightClass() {
        return HomeSettingActivity.class;
    }

    /**
     * jump to choosepic page
     * @return
     */
    @Override
    public Class<?> configRemoteClass() {
        return AISinglePhotoSelectorActivity.class;
    }

    @Override
    public RelativeLayout containerView() {
        return rlMain;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        rlMain=findViewById(R.id.rl_main);

        // Registered with AppManager so the back-to-list path in ProcessActivity can name this
        // class in finishActivityExclude.
        AppManager.getAppManager().addActivity(this);
    }

    //key handler
    @Override
    public boolean configDoubleClickBack() {
        return true;
    }

    @Override
    public Class<?> configEffectClass() {
        return null;
    }

    @Override
    public Class<?> configMoreClass() {
        return null;
    }

    @Override
    public Class<?> configMultiClass() {
        return null;
    }

    @Override
    public Class<?> configSingleClass() {
        return null;
    }

    // get model from locallist
    @Override
    public int localJsonRawId() {
        return R.raw.base;
    }

    @Override
    public void onGetData(String shareUrl, String filePath, MenuBean menuBean) {
    }

    @Override
    public String remoteUrl() {
        // server select address
        return "http://config.example/services/config/getConfig";
    }
}
