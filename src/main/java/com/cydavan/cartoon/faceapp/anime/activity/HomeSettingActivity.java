/*
 * Settings screen with back, feedback, share, version and privacy rows, all wired in initView,
 * plus a label showing the installed version name. Feedback opens an email draft prefilled with
 * app, OS and device details from the helper getters. Tapping the version row counts quick taps in
 * onClickTime and clickTimes. A streak of ten or more turns on toasts in five ad managers.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.miribex.levelad.bannerad.PicsJoinBannerAdManager;
import com.miribex.levelad.intad.PicsJoinIntAdManager;
import com.miribex.levelad.nativead.BoxNatvieAdManager;
import com.miribex.levelad.rewardad.RewardAdManager;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.utils.AppManager;

import org.obvivex.sysutillib.activity.FragmentActivityTemplate;
import org.obvivex.sysutillib.share.ShareOtherApp;

/**
 * homesetting page
 */

public class HomeSettingActivity extends FragmentActivityTemplate {

    // features toast on or off
    long onClickTime = 0;
    /**
     * Length of the current quick-tap streak on the version row. Both fields start at 0, so the
     * first tap is always far from time 0 and sets the count to 1. For example, taps at 0, 500 and
     * 900 ms give counts 1, 2 and 3, and a tap at 2500 ms resets the count to 1.
     */
    int clickTimes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_home_setting);

        initView();
        // Registers with the shared AppManager list, as every screen in this document does in
        // onCreate.
        AppManager.getAppManager().addActivity(this);
    }

    private void initView() {
        initVersion();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailUs();
            }
        });
        findViewById(R.id.rl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares through ShareOtherApp with a null second argument, the app name as title
                // and a fixed promotional text.
                ShareOtherApp.toOtherApp(HomeSettingActivity.this, null,
                        HomeSettingActivity.this.getResources().getString(R.string.app_name),
                        "Toon App is a photo editor will cartoon  yourself  face photo with cartoon ai effect, download it and enjoy it! https://play.google.com/store/apps/details?id=com.cydavan.cartoon.faceapp.anime");
            }
        });
        findViewById(R.id.rl_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onToastSwitchClick(HomeSettingActivity.this);
            }
        });
        findViewById(R.id.rl_provacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Jump to a url to view
                try{
                    // Any failure to open the page is swallowed silently, including when no app
                    // can handle ACTION_VIEW.
                    Uri uri = Uri.parse("http://policy.example/PrivacyPolicy/");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }catch (Throwable err){

                }

            }
        });

    }

    private void emailUs() {
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO goes to apps that can handle the data Uri taken from the
            // feedback_email resource.
            intent.setData(Uri.parse(getResources().getString(R.string.feedback_email)));
            intent.putExtra(Intent.EXTRA_SUBJECT, "for " + getResources().getString(R.string.app_name));

            // getVersion and getDeviceModel may return null, and string concatenation then writes
            // the word "null" into the body.
            String emailBody = "App Name: " + (getResources().getString(R.string.app_name)) + " android"
                    + "\nApp Version:" + getVersion()
                    + "\nSystem Version:" + getSDKVersion()
                    + "\nPhone:" + getDeviceModel()
                    + "\n\nYour Question:\n";
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(HomeSettingActivity.this, "Error_15", Toast.LENGTH_SHORT).show();
        }
    }

    private void initVersion() {
        TextView tv_app_version = findViewById(R.id.tv_app_version);
        try {
            // Any failure here, not only a missing package, leaves the label showing "1.0".
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String version = info.versionName;
            tv_app_version.setText(version);
        } catch (Exception e) {
            e.printStackTrace();
            tv_app_version.setText("1.0");
        }
    }


    /**
     * Returns the installed versionName, or null when the package lookup throws
     * NameNotFoundException.
     */
    private String getVersion() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return version;
        }

        return version;
    }

    /**
     * Returns the OS release string, or an empty string if reading it throws.
     */
    public String getSDKVersion() {
        try {
            return android.os.Build.VERSION.RELEASE;
        } catch (Throwable e) {
        }
        return "";
    }


    /**
     * Returns Build.MODEL, or null if reading it throws.
     */
    public String getDeviceModel() {

        String deviceModel = null;

        try {
            deviceModel = Build.MODEL;
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return deviceModel;
    }

    private void onToastSwitchClick(Context context){
        long newTime = System.currentTimeMillis();
        // A tap within 1000 ms of the previous tap extends the streak; a slower tap starts a new one.
        if (newTime - onClickTime < 1000){
            clickTimes++;
        }else{
            clickTimes = 1;
        }
        // The time is updated on every tap, so the 1000 ms window is measured between consecutive
        // taps, not from the first tap of the streak.
        onClickTime = newTime;
        // From the tenth tap of a streak on, every further quick tap re-enables toasts for the five
        // ad slots, each through the manager of its kind.
        if (clickTimes >= 10){
            Toast.makeText(context, "ad toast switch on", Toast.LENGTH_SHORT).show();

            // An exception from one manager skips the managers after it and is ignored, so some
            // slots may stay unchanged.
            try {
                RewardAdManager.getInstance("ai_reward").setShowToast();

                BoxNatvieAdManager.getInstance(context, "share_native").setShowToast(true);
                BoxNatvieAdManager.getInstance(context, "ai_native").setShowToast(true);
                PicsJoinIntAdManager.getInstace("base_intad").setShowToast(true);
                PicsJoinBannerAdManager.getInstance("editor_banner").setShowToast(true);
            }catch (Exception e){

            }
        }
    }
}
