// Stand-in for the MBridge SDK's campaign unit (com.mbridge.msdk.foundation.entity.CampaignUnit): the campaigns of one ad reply
package com.mbridge.msdk.foundation.entity;

import com.mbridge.msdk.out.Frame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignUnit {
    private final String unitId;
    private final String msg;
    private final List<JSONObject> ads = new ArrayList<>();
    private final List<Frame> frames = new ArrayList<>();

    private CampaignUnit(JSONObject data, String unitId) {
        this.unitId = unitId;
        this.msg = data.optString("msg", null);
        JSONArray list = data.optJSONArray("ads");
        for (int i = 0; list != null && i < list.length(); i++) {
            ads.add(list.optJSONObject(i));
        }
        list = data.optJSONArray("frames");
        for (int i = 0; list != null && i < list.length(); i++) {
            frames.add(new Frame());
        }
    }

    // the stand-in reads both reply forms alike: "ads", "frames" and "msg" of the reply's data
    public static CampaignUnit parseCampaignUnit(JSONObject data, String unitId) {
        return data == null ? null : new CampaignUnit(data, unitId);
    }

    public static CampaignUnit parseV5CampaignUnit(JSONObject data, String unitId) {
        return parseCampaignUnit(data, unitId);
    }

    public String getUnitId() {
        return unitId;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * These are raw JSON objects, unlike the SDK's CampaignUnit, whose ads are parsed campaign
     * objects.
     */
    public List<JSONObject> getAds() {
        return ads;
    }

    public List<Frame> getListFrames() {
        return frames;
    }
}
