package com.mbridge.msdk.reward.c;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.same.net.f_2;
import com.mbridge.msdk.foundation.same.net.k;
import com.mbridge.msdk.foundation.tools.x;
import com.mbridge.msdk.out.Frame;

import java.util.List;

import org.json.JSONObject;

public abstract class c extends f_2<JSONObject> {

    private static final String TAG = "c";
    private int requestType;
    private String unitId;

    static String access$3100(c controller) {
        return controller.unitId;
    }

    public final void a(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    public abstract void b(int code, String msg);

    public abstract void a(List<Frame> frames);

    public abstract void a(List<com.mbridge.msdk.foundation.same.net.c.b> list, CampaignUnit campaignUnit);

    @Override
    public void onSuccess(k<JSONObject> response) {
        CampaignUnit campaignUnit;
        List<com.mbridge.msdk.foundation.same.net.c.b> list;
        super.onSuccess(response);
        if (response != null && response.c != null) {
            int type = this.requestType;
            if (type == 0) {
                list = response.c.d;
                JSONObject json = response.a;
                int optInt = json.optInt("status");
                if (1 == optInt) {
                    calcRequestTime(System.currentTimeMillis());
                    // the response is parsed off the calling thread
                    com.mbridge.msdk.foundation.same.f.b.a().execute(
                            new c$1(this, json.optString("version"), json, list, optInt));
                    return;
                }
                b(optInt, json.optString("msg"));
            } else if (type == 1) {
                list = response.c.d;
                JSONObject json2 = response.a;
                int optInt2 = json2.optInt("status");
                if (1 == optInt2) {
                    calcRequestTime(System.currentTimeMillis());
                    if ("v5".equals(json2.optString("version"))) {
                        campaignUnit = CampaignUnit.parseV5CampaignUnit(json2.optJSONObject("data"), this.unitId);
                    } else {
                        campaignUnit = CampaignUnit.parseCampaignUnit(json2.optJSONObject("data"), this.unitId);
                    }
                    if (campaignUnit == null || campaignUnit.getListFrames() == null || campaignUnit.getListFrames().size() <= 0) {
                        String msg = campaignUnit != null ? campaignUnit.getMsg() : null;
                        if (TextUtils.isEmpty(msg)) {
                            msg = json2.optString("msg");
                        }
                        b(optInt2, msg);
                        return;
                    }
                    List<Frame> listFrames = campaignUnit.getListFrames();
                    a(listFrames);
                    saveRequestTime(listFrames.size());
                    return;
                }
                b(optInt2, json2.optString("msg"));
            }
        }
    }

    @Override
    public void onError(com.mbridge.msdk.foundation.same.net.a.a error) {
        x.d(TAG, "errorCode = " + error.a);
        b(error.a, com.mbridge.msdk.foundation.same.net.f.a.a(error));
    }
}
