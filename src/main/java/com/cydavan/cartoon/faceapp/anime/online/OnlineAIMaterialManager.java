/*
 * Loads a list of AI effect groups from a network endpoint, caches the JSON reply, and notifies
 * Observers when a load attempt ends. getData and reLoadData each build an AINetJsonCache whose
 * callback parses the reply. getData reads the cache while it has not expired and goes to the
 * network otherwise, while reLoadData always goes to the network. The request body is an
 * RSA-encrypted JSON object, so setAiNetUrl and setPublicKey must be called before either load.
 * Parsed groups live in groupList, which getGroupList copies and getResList flattens into single
 * effects.
 */
package com.cydavan.cartoon.faceapp.anime.online;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;
import com.cydavan.cartoon.faceapp.anime.beans.AIEffectGroupBean;
import com.cydavan.cartoon.faceapp.anime.utils.RsaUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.obvivex.sysutillib.sysutillib.SysInfoUtil;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineAIMaterialManager extends Observable {

    /**
     * Singleton created once by getInstance and returned by every later call.
     */
    private static OnlineAIMaterialManager dataWrapper;

    private Context mContext;

    /**
     * Used both as the request address and as the cache key; null until setAiNetUrl is called.
     */
    private String aiNetUrl = null;
    private String publicKey = null;
    /**
     * Set to true when any reply is parsed or an error callback fires; nothing in this class sets
     * it back to false.
     */
    private boolean isUseGson = false;

    /**
     * Filled only by parseJson. getData clears it before each load, and parseJson clears it when a
     * non-empty array arrives.
     */
    List<AIEffectGroupBean> groupList = new ArrayList<AIEffectGroupBean>();

    public boolean getIsUseGson() {
        return isUseGson;
    }

    public List<AIEffectGroupBean> getGroupList() {
        // Shallow copy: callers can change the returned list but share the bean objects with
        // groupList.
        return new ArrayList<AIEffectGroupBean>(groupList);
    }

    /**
     * Flattens every group's materials into one list, skipping null entries and stamping each bean
     * with its group's name. The beans are the same objects held in groupList, so the stamp stays
     * on them. Any exception is printed and the effects collected so far are returned.
     */
    public List<AIEffectBean> getResList() {
        List<AIEffectBean> list = new ArrayList<AIEffectBean>();
        try {
            if (groupList != null && groupList.size() > 0) {
                for (int i = 0; i < groupList.size(); i++) {
                    List<AIEffectBean> listItem = groupList.get(i).getMaterial();
                    String name = groupList.get(i).getName();
                    if (listItem != null && listItem.size() > 0) {
                        for (int j = 0; j < listItem.size(); j++) {
                            AIEffectBean bean = listItem.get(j);
                            if (bean != null) {
                                bean.setGroup_name(name);
                                list.add(bean);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The Context is used only on the call that creates the instance; later calls ignore it.
     */
    public static OnlineAIMaterialManager getInstance(Context context) {
        if (dataWrapper == null) {
            synchronized (OnlineAIMaterialManager.class) {
                if (dataWrapper == null) {
                    dataWrapper = new OnlineAIMaterialManager(context);
                }
            }
        }
        return dataWrapper;
    }

    public OnlineAIMaterialManager(Context context) {
        // Keeps the application context, which outlives any Activity passed in.
        mContext = context.getApplicationContext();
    }

    public String getAiNetUrl() {
        return aiNetUrl;
    }

    public void setAiNetUrl(String aiNetUrl) {
        this.aiNetUrl = aiNetUrl;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Clears the current groups, then loads from the cache or the network, and every path ends in
     * notifyData, either here or in a callback. run() is called directly, so the Runnable body
     * runs synchronously on the caller's thread.
     */
    public void getData() {
        groupList.clear();

        new Runnable() {
            @Override
            public void run() {
                final AINetJsonCache cache = new AINetJsonCache(mContext);
                cache.setNetCacheCallback(new AINetJsonCache.NetCacheCallback() {
                    @Override
                    public void jsonDown(String data) {
                        // A successful download is treated as fresh for one day.
                        cache.setNetApiMaxAge(mContext, aiNetUrl, DateUtils.DAY_IN_MILLIS);
                        parseJson(data, mContext);
                        notifyData();
                    }

                    @Override
                    public void dataError() {
                        // An error still counts as a finished load: observers are notified with
                        // whatever groupList holds, which is empty after the clear above.
                        isUseGson = true;
                        notifyData();
                    }
                });
                // A false return means the request could not even be built, so no callback will
                // follow and observers must be notified here.
                if (cache.isExpires(mContext, aiNetUrl)) {
                    if (!getJSONFromNet(mContext, cache)) {
                        //失败
                        loadLocalRes();
                        notifyData();
                    }
                } else {
                    // Fresh cache: the stored JSON is parsed without a network request.
                    String data = cache.get(aiNetUrl);
                    parseJson(data, mContext);
                    notifyData();
                }
            }
        }.run();
    }


    /**
     * Forces a network fetch whatever the cache age, and does not clear groupList first, so the
     * old groups stay until a reply with a non-empty array replaces them. Returns without
     * notifying when no URL is set.
     */
    public void reLoadData(final Context context) {
        new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(aiNetUrl)) {
                    return;
                }
                final AINetJsonCache cache = new AINetJsonCache(context);
                cache.setNetCacheCallback(new AINetJsonCache.NetCacheCallback() {
                    @Override
                    public void jsonDown(String data) {
                        cache.setNetApiMaxAge(context, aiNetUrl, DateUtils.DAY_IN_MILLIS);
                        parseJson(data, context);
                        setChanged();
                        notifyObservers();
                    }

                    @Override
                    public void dataError() {
                        isUseGson = true;
                        setChanged();
                        notifyObservers();
                    }
                });
                try {
                    // False when building or encrypting the request throws; no callback will come.
                    if (!getJSONFromNet(context, cache)) {
                        loadLocalRes();
                        notifyData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.run();
    }


    /**
     * Builds the request body, encrypts it with publicKey and hands it to the cache. The last
     * argument is 1 when the cache reports isMaxSet for this URL and 0 otherwise. Returns false
     * only when building, encrypting or starting the request throws.
     */
    private boolean getJSONFromNet(Context context, AINetJsonCache cache) {
        try {
            JSONObject paramsObject = new JSONObject();
            paramsObject.put("statue", 2);
            paramsObject.put("package", mContext.getPackageName());
            paramsObject.put("version", SysInfoUtil.getVersionCode(mContext));
            String params = RsaUtils.encrypt(paramsObject.toString(), publicKey);
            if (cache.isMaxSet(context, aiNetUrl)) {
                cache.getJsonFromNet(context, aiNetUrl, params, 1);
            } else {
                cache.getJsonFromNet(context, aiNetUrl, params, 0);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Expects an object with status and data, where data is a five-character prefix followed by
     * Base64 of a JSON array of group objects. Only status 200 with a non-empty array replaces
     * groupList. Any other status, an empty array or a parse error leaves it unchanged. Every path
     * except a too-short data field ends by calling loadLocalRes.
     */
    private void parseJson(String jsonRaw, Context context) {
        isUseGson = true;
        if (TextUtils.isEmpty(jsonRaw)) {
            loadLocalRes();
            return;
        }
        try {
            JSONObject json = new JSONObject(jsonRaw);
            int status = json.getInt("status");
            if (status == 200) {
                String data = json.getString("data");
                // Fewer than six characters leaves nothing after the five-character prefix.
                if (TextUtils.isEmpty(data) || data.length() < 6) {
                    return;
                }
                // the first five characters are a header before the Base64 payload
                String base64 = data.substring(5);
                String jsonData = new String(Base64.decode(base64.getBytes(), Base64.DEFAULT));
                JSONArray jsonArray = new JSONArray(jsonData);
                if (jsonArray.length() > 0) {
                    groupList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = (JSONObject) jsonArray.get(i);
                        // Empty objects are skipped, and each remaining object is mapped to
                        // AIEffectGroupBean by Gson.
                        if (jobj != null && jobj.length() > 0) {
                            Gson gson = new Gson();
                            groupList.add(
                                    gson.fromJson(jobj.toString(), AIEffectGroupBean.class));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadLocalRes();
    }

    /**
     * Empty hook, called as the fallback after each parse and when a request cannot be built; a
     * subclass can override it to supply local groups.
     */
    protected void loadLocalRes() {
        return;
    }

    /**
     * Observable delivers to observers only after setChanged, so both calls are needed.
     */
    private void notifyData() {
        setChanged();
        notifyObservers();
    }
}
