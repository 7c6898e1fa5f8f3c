package com.cydavan.cartoon.faceapp.anime.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.utils.AppManager;

public class AIResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_ai_result);
        AppManager.getAppManager().addActivity(this);
    }

}
