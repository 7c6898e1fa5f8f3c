/*
 * Reads ad placement settings from one JSON document chosen on each call by getJsonString. It uses
 * the Firebase Remote Config value "ad_levelpart_info" when that value is non-empty and its
 * ad_json_version is at least the app's version. Otherwise it uses the locally loaded asset JSON.
 * getPartAdLevelBuild turns an entry's groups and levels into a LevelAdIdsBuild. The other getters
 * read one value per entry name from a named section and fall back to a fixed default when the
 * JSON is empty or a lookup or parse fails. Each getter fetches and parses the JSON again.
 */
package com.miribex.levelad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.miribex.utils.AdFlurryPointUtil;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;

public class LevelTestGroupUtils {

	/**
	 * May return null when it falls back to local JSON whose background read has not finished.
	 */
	private static String getJsonString() {
		 String ad_json = "";//从线上获取广告json分组信息
		 FirebaseRemoteConfig firebaseRemoteConfig = null;
		 try{
			 firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			 ad_json = firebaseRemoteConfig.getString("ad_levelpart_info");
			 
			 // An empty remote value, or one failing the version check, falls back to the local
			 // asset JSON.
			 if (TextUtils.isEmpty(ad_json) || !checkJsonValid(ad_json, LevelAdLocalJsonManager.getInstance().getApp_ad_version())){
				 //使用本地json
				 ad_json = LevelAdLocalJsonManager.getInstance().getLocalJsonAd();
			 }

		 }catch(Exception e){
			 // Reports the failure with device manufacturer and model, and swallows any error from
			 // reporting so the local fallback below still runs.
			 try{
				 String manufacturer = Build.MANUFACTURER;  
				 String model = "";
				 if (Build.MODEL != null) {
					 // The pattern removes every whitespace run, so a model "Pixel 7" is sent as
					 // "Pixel7".
					 model = Build.MODEL.trim().replaceAll("\\s*", "");
				 }
				 AdFlurryPointUtil.sendFlurryPoint("firebase_exception", manufacturer, model);
			 }catch(Exception e2){}
				 
			 ad_json = LevelAdLocalJsonManager.getInstance().getLocalJsonAd();
		 }
		 return ad_json;
	}

	/**
	 * Returns false when the text is not a JSON object, lacks ad_json_version, holds a non-integer
	 * there, or declares a lower version. For example, version 2 against app version 1 passes,
	 * while 1 against 2 fails.
	 */
	private static boolean checkJsonValid(String ad_json, int app_ad_version){
		try {
			JSONObject jSONObject = new JSONObject(ad_json);
			if(jSONObject.has("ad_json_version"))
			{
				int ad_json_version = jSONObject.getInt("ad_json_version");

				if(ad_json_version >= app_ad_version)
				{
					return true;
				}
			}

		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * 得到各入口广告组合参数
	 */
	public static LevelAdIdsBuild getPartAdLevelBuild(Context context, String entryName){
		LevelAdIdsBuild mLevelAdIdsBuild = new LevelAdIdsBuild(entryName);
		String jSonString = getJsonString();
		// A null or empty document yields a build with zero groups.
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				// Throws when the entry is absent, which sends control to the catch and its empty
				// build.
				JSONObject entryJson = jSONObject.getJSONObject(entryName);
				// optString gives "" for a missing key, and parseInt("") throws, so a missing
				// group_count also ends in the empty build.
				int testGroupCount = Integer.parseInt(entryJson.optString("group_count"));
				mLevelAdIdsBuild.setTestGroupCount(testGroupCount);
				// Groups are keyed "group1" to "groupN" and added in that order, so list position
				// i holds group i+1.
				for(int groupIndex=1; groupIndex<= testGroupCount; groupIndex++){
					LevelAdIdsBuild.TestGroupInfo testGroupInfo = new LevelAdIdsBuild.TestGroupInfo();
					testGroupInfo.setGroupIndex(groupIndex);
					JSONObject testGroupJson = entryJson.getJSONObject("group"+ groupIndex);
					int groupRate = Integer.parseInt(testGroupJson.optString("group_rate"));
					testGroupInfo.setGroupRate(groupRate);
					// Any value other than exactly "0", including a missing key (read as ""),
					// enables bottom fill.
					boolean isBottomfill = !"0".equals(testGroupJson.optString("bottom_fill"));
					testGroupInfo.setBottomfill(isBottomfill);

					int levelCount = Integer.parseInt(testGroupJson.optString("level_count"));
					testGroupInfo.setLevelCount(levelCount);
					for(int levelIndex=1; levelIndex<=levelCount; levelIndex++){
						LevelAdIdsBuild.IdsInfo idsInfo = new LevelAdIdsBuild.IdsInfo();
						String levelString = testGroupJson.optString("level"+ levelIndex);
						// Each level is "adtype,id", so "banner,abc" gives adtype "banner" and id
						// "abc". A string without a comma makes index 1 throw, which discards the
						// whole entry.
						String[] levelStrings = levelString.split(",");
						idsInfo.setAdtype(levelStrings[0]);
						idsInfo.setId(levelStrings[1]);
						idsInfo.setBottomfill(isBottomfill);
						// Levels and groups are numbered from 1, matching their JSON keys.
						idsInfo.setLevel(levelIndex);
						idsInfo.setTestGroup(groupIndex);
						testGroupInfo.addidsinfo(idsInfo);
					}
					mLevelAdIdsBuild.addTestGroupInfo(testGroupInfo);
					
				}
				
			} catch (Exception e) {
				// An unreadable entry gives no groups, not a build whose count outruns its groups.
				mLevelAdIdsBuild = new LevelAdIdsBuild(entryName);
			}
			
		}
		
		
		return mLevelAdIdsBuild;
	}

	public static int getOverTime(Context context, String entryName){
		// Default returned when the JSON is empty or the "overtimes" lookup or parse fails.
		int overtime = 35;
		String jSonString = getJsonString();
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				JSONObject overTimeJson = jSONObject.getJSONObject("overtimes");
				String overTime = overTimeJson.optString(entryName);
				// A missing entry gives "", which parseInt rejects, so the value falls back to 35.
				overtime = Integer.parseInt(overTime);

			} catch (Exception e) {
				overtime = 35;
			}
		}

		return overtime;
	}

	public static int getDismissAfterClick(Context context, String entryName){
		// Defaults to 1 when the "dismiss_after_click" section or the entry is missing or not an
		// integer.
		int dismissAfterClick = 1;
		String jSonString = getJsonString();
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				JSONObject configJson = jSONObject.getJSONObject("dismiss_after_click");
				String value = configJson.optString(entryName);
				dismissAfterClick = Integer.parseInt(value);

			} catch (Exception e) {
				dismissAfterClick = 1;
			}
		}

		return dismissAfterClick;
	}

	public static int getReloadAfterClick(Context context, String entryName){
		// Same lookup as getDismissAfterClick, but in the "reload_after_click" section, also
		// defaulting to 1.
		int reloadAfterClick = 1;
		String jSonString = getJsonString();
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				JSONObject configJson = jSONObject.getJSONObject("reload_after_click");
				String value = configJson.optString(entryName);
				reloadAfterClick = Integer.parseInt(value);

			} catch (Exception e) {
				reloadAfterClick = 1;
			}
		}

		return reloadAfterClick;
	}

	/**
	 * Reads the entry from "intad_config" and returns 0 on any missing or non-integer value; the
	 * other *Config getters below follow the same pattern with their own sections.
	 */
	public static int getIntAdConfig(String entryName){
		int entryvalue = 0;
		String jSonString = getJsonString();
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				JSONObject configJson = jSONObject.getJSONObject("intad_config");
				String value = configJson.optString(entryName);
				entryvalue = Integer.parseInt(value);

			} catch (Exception e) {
				entryvalue = 0;
			}
		}

		return entryvalue;
	}

	public static int getOpenappAdConfig(String entryName){
		int entryvalue = 0;
		String jSonString = getJsonString();
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				JSONObject configJson = jSONObject.getJSONObject("appopenad_config");
				String value = configJson.optString(entryName);
				entryvalue = Integer.parseInt(value);

			} catch (Exception e) {
				entryvalue = 0;
			}
		}

		return entryvalue;
	}

	public static String getOpenappAdId(){
		String entryvalue = "";
		String jSonString = getJsonString();
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				JSONObject configJson = jSONObject.getJSONObject("base_openappad");
				// Returns "" when "id" is absent, and also when the section is missing, through
				// the catch.
				entryvalue = configJson.optString("id");

			} catch (Exception e) {
				entryvalue = "";
			}
		}

		return entryvalue;
	}

	/**
	 * Entry from "nativead_config"; 0 when absent or unparsable.
	 */
	public static int getNativeConfig(String entryName){
		int entryvalue = 0;
		String jSonString = getJsonString();
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				JSONObject configJson = jSONObject.getJSONObject("nativead_config");
				String value = configJson.optString(entryName);
				entryvalue = Integer.parseInt(value);

			} catch (Exception e) {
				entryvalue = 0;
			}
		}

		return entryvalue;
	}

	/**
	 * Entry from "bannerad_config"; 0 when absent or unparsable.
	 */
	public static int getBannerConfig(String entryName){
		int entryvalue = 0;
		String jSonString = getJsonString();
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				JSONObject configJson = jSONObject.getJSONObject("bannerad_config");
				String value = configJson.optString(entryName);
				entryvalue = Integer.parseInt(value);

			} catch (Exception e) {
				entryvalue = 0;
			}
		}

		return entryvalue;
	}

	/**
	 * Entry from "rewardad_config"; 0 when absent or unparsable.
	 */
	public static int getRewardConfig(String entryName){
		int entryvalue = 0;
		String jSonString = getJsonString();
		if(jSonString!= null && jSonString.length()>0){
			try {
				JSONObject jSONObject = new JSONObject(jSonString);
				JSONObject configJson = jSONObject.getJSONObject("rewardad_config");
				String value = configJson.optString(entryName);
				entryvalue = Integer.parseInt(value);

			} catch (Exception e) {
				entryvalue = 0;
			}
		}

		return entryvalue;
	}

}
