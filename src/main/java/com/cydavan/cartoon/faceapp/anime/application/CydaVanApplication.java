/*
 * Sets up the process once at start: keeps the application context in a static field, then starts
 * the UI library, the level ad manager's local JSON and the Remote Config fetch.
 */
package com.cydavan.cartoon.faceapp.anime.application;

import android.app.Application;
import android.content.Context;

import com.cydavan.cartoon.faceapp.anime.firebase.FireBaseUtils;
import com.miribex.levelad.LevelAdLocalJsonManager;
import com.valvito.canshowing.uilib.application.UIApplication;

public class CydaVanApplication extends Application {

    private static Context context;

    /**
     * Null until onCreate has run, since only onCreate assigns the field.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        UIApplication.initial(this);
        LevelAdLocalJsonManager.getInstance().setLocalJsonFile(this, "ad_levelpart_info.json");
        FireBaseUtils.setupFirebaseConfig(this);
    }
}
