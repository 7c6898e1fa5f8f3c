/*
 * Process-wide holder for the fallback ad configuration JSON read from an app asset.
 * setLocalJsonFile records the asset name and starts a background read on the shared executor.
 * Until that read completes, getLocalJsonAd returns null, so LevelTestGroupUtils has no local
 * fallback. app_ad_version is the minimum ad_json_version a remote configuration must declare to
 * be used instead of this local copy.
 */
package com.miribex.levelad;

import android.content.Context;

import com.miribex.utils.CachedThreadExecutor;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LevelAdLocalJsonManager {
	
	private static LevelAdLocalJsonManager instance;
	
	/**
	 * Creates the single instance lazily on first call, checking again inside the class lock so
	 * concurrent first calls build only one.
	 */
	public static LevelAdLocalJsonManager getInstance(){
		if (instance == null) {
			synchronized (LevelAdLocalJsonManager.class) {
				if (instance == null) {
					instance = new LevelAdLocalJsonManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Volatile because the executor thread writes it while other threads read it.
	 */
	private volatile String localJsonAd = null;
	private String localJsonFile = null;
	/**
	 * Compared in LevelTestGroupUtils.checkJsonValid against the remote ad_json_version; default
	 * 1.
	 */
	private int app_ad_version = 1;

	public String getLocalJsonFile(){
		return localJsonFile;
	}
	public void setLocalJsonFile(final Context con, final String localJsonFile){
		this.localJsonFile = localJsonFile;
		getFromAssets(con, localJsonFile);
	}
	public String getLocalJsonAd(){
		return localJsonAd;
	}
	private void setLocalJsonAd(String localJsonAd){
		this.localJsonAd = localJsonAd;
	}
	public int getApp_ad_version(){
		return app_ad_version;
	}
	public void setApp_ad_version(int appAdVersion){
		this.app_ad_version = appAdVersion;
	}

	/**
	 * Runs asynchronously and returns at once, so the result appears in localJsonAd only later.
	 */
	private void getFromAssets(final Context con, final String fileName){
		CachedThreadExecutor.getExecutor().execute(new Runnable() {

			@Override
			public void run() {

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				BufferedInputStream bis = null;
				String localJson = "";
				try {
					bis = new BufferedInputStream(con.getAssets().open(fileName));
					byte[] buf = new byte[1024*4];
					int len = -1;
					while ((len = bis.read(buf)) > 0) {
						bos.write(buf, 0, len);
					}
				} catch (IOException e) {
					// keep whatever was read so far
				}finally {
					try {
						if (bis != null) {
							bis.close();
						}
					} catch (IOException e) {
						// ignore close failure
					}
				}
				// Decodes with the platform default charset. After an IOException, whatever bytes
				// were read are still stored, so a failed open stores an empty string rather than
				// leaving null.
				localJson = bos.toString();
				instance.setLocalJsonAd(localJson);
			}
		});
	}

}
