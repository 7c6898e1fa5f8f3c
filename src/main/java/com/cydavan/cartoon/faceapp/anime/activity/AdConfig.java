package com.cydavan.cartoon.faceapp.anime.activity;

public class AdConfig {

    public static String getAiProcessNativeFirebasePart(){
        return "ai_native_20220805_release";
    }
}
