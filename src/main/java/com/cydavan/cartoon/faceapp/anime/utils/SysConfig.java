/*
 * Holds device-dependent settings: memory-class flags, screen-height tests, a persisted save size,
 * and an image-size limit derived from the app's heap class. The static flags reflect the device
 * only after getDeviceMemoryInfo runs, and until then the low-memory flag stays true. The save
 * size is stored in the "Config" preferences.
 */
package com.cydavan.cartoon.faceapp.anime.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.obvivex.sysutillib.sysutillib.PreferencesUtil;
import org.obvivex.sysutillib.sysutillib.ScreenInfoUtil;

public class SysConfig {
	static final String prefsName = "Config";
	public static boolean isLowMemoryDevice = true;//低配机
	public static boolean isMiddleMemoryDevice = false;
	public static boolean isLargeMemoryDevice = false;

	/**
	 * Memory class is the per-app heap limit in megabytes. A value of 32 or below marks the device
	 * as low, 64 or above as large, and values in between set the middle flag.
	 */
	public static void getDeviceMemoryInfo(final Context mContext) {
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

		isLowMemoryDevice = (am.getMemoryClass() <= 32);
		isLargeMemoryDevice = (am.getMemoryClass() >= 64);
		if(am.getMemoryClass() > 32 && am.getMemoryClass() < 64){
			isMiddleMemoryDevice = true;
		}
	}

	public static boolean isShowAd(Context context) {
		return ScreenInfoUtil.screenHeightDp(context) > 450;
	}


	static final String key_save_pix = "key_save_pix";
	public void setSavePix(Context context, int savePix) {
		PreferencesUtil.save(context, prefsName, key_save_pix, String
				.valueOf(savePix));
	}

	/**
	 * Falls back to 612 when nothing is stored or the stored text does not parse.
	 */
	public int getSavePix(Context context) {
		String savePix = PreferencesUtil.get(context, prefsName, key_save_pix);
		if (savePix != null) {
			try {
				return Integer.parseInt(savePix);
			} catch (Exception e) {

			}
		}
		return 612;
	}
	/**
	 * Heaps of 48 MB or less get 800. Above that, the size is the square root of one forty-eighth
	 * of the heap in bytes, capped at 1920 from Oreo, 1280 from Marshmallow and 960 before that. A
	 * 64 MB class gives about 1182, which is kept on Marshmallow and later but cut to 960 on older
	 * versions.
	 */
	public static int getImageQuality(Context context){
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if(am.getMemoryClass() <= 48){
			return 800;
		}else{
			double p = Math.sqrt(am.getMemoryClass() * 0.125f/6.0f* 1024*1024);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				if(p > 1920){
					p = 1920;
				}
			}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				//anroid 6.0
				if(p > 1280){
					p = 1280;
				}
			}else{
				if(p > 960){
					p = 960;
				}
			}
			return (int)p;
		}
	}

	public static boolean isPadScreenMode(Context context) {
		return ScreenInfoUtil.screenHeightDp(context) >= 800;
	}

	/**
	 * Returns false for a null context or missing service. Wi-Fi or mobile counts as available
	 * even while it is still connecting.
	 */
	public static boolean checkNetwork(Context context) {
		if (context == null)
			return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo network2 = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		boolean wifiEnable = false;
		if (network != null)
			wifiEnable = network.isConnectedOrConnecting();

		boolean mobileEnable = false;
		if (network2 != null)
			mobileEnable = network2.isConnectedOrConnecting();

		return (wifiEnable | mobileEnable);
	}
}
