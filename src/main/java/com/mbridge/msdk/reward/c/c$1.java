/*
 * A Runnable that keeps the reply's values from construction. run picks the parser by protocol
 * version and sends a missing or empty result to the controller's b with a status and message.
 * Otherwise it passes the list and the parsed unit to a.
 */
package com.mbridge.msdk.reward.c;

import android.text.TextUtils;

import com.mbridge.msdk.foundation.entity.CampaignUnit;

import java.util.List;

import org.json.JSONObject;

/* c's worker: builds the campaign unit of a status-1 reply off the calling thread and reports it to c. */
final class c$1 implements Runnable {

    private final c controller;
    private final String version;
    private final JSONObject json;
    private final List<com.mbridge.msdk.foundation.same.net.c.b> list;
    private final int status;

    c$1(c controller, String version, JSONObject json, List<com.mbridge.msdk.foundation.same.net.c.b> list, int status) {
        this.controller = controller;
        this.version = version;
        this.json = json;
        this.list = list;
        this.status = status;
    }

    @Override
    public void run() {
        CampaignUnit campaignUnit;
        // Only the exact string "v5" selects the V5 parser; any other version, null included, uses
        // the older one.
        if ("v5".equals(this.version)) {
            campaignUnit = CampaignUnit.parseV5CampaignUnit(this.json.optJSONObject("data"), c.access$3100(this.controller));
        } else {
            campaignUnit = CampaignUnit.parseCampaignUnit(this.json.optJSONObject("data"), c.access$3100(this.controller));
        }
        // A null unit, a null ad list and an empty list all count as failure.
        if (campaignUnit == null || campaignUnit.getAds() == null || campaignUnit.getAds().size() <= 0) {
            String msg = campaignUnit != null ? campaignUnit.getMsg() : null;
            // The unit's own message wins; when it is null or empty the reply's "msg" is used,
            // which optString gives as "" when absent.
            if (TextUtils.isEmpty(msg)) {
                msg = this.json.optString("msg");
            }
            this.controller.b(this.status, msg);
            return;
        }
        this.controller.a(this.list, campaignUnit);
    }
}
