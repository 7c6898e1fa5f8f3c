/*
 * Checks how LevelAdIdsBuild turns a placement's config into an ordered list of ad levels. It
 * covers the bundled JSON, a remote value that replaces it, a remote document without
 * ad_json_version that leaves the bundled levels in place, and a group whose rate is 0.
 */
package com.miribex.levelad;

import static org.junit.Assert.assertEquals;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelAdConfigTest extends AdTestBase {

    private List<LevelAdIdsBuild.IdsInfo> levels(String placement) {
        return LevelAdIdsBuild.creatLevelAdisBuild(activity, placement).getIdlist();
    }

    /**
     * Writes each level as "group.level adtype,id;" in list order, so a whole list is compared in
     * one assertion; for example, group 1, level 2, applovin, max-editor-banner gives "1.2
     * applovin,max-editor-banner;".
     */
    private static String describe(List<LevelAdIdsBuild.IdsInfo> levels) {
        StringBuilder s = new StringBuilder();
        for (LevelAdIdsBuild.IdsInfo info : levels) {
            s.append(info.getTestGroup()).append('.').append(info.getLevel()).append(' ')
                    .append(info.getAdtype()).append(',').append(info.getId()).append(';');
        }
        return s.toString();
    }

    @Test
    public void bundledJsonGivesTheLevelsInOrderAndAValidRemoteValueWins() {
        assertEquals("1.1 admob,ca-app-pub-3940256099942544/6300978111;1.2 applovin,max-editor-banner;",
                describe(levels("editor_banner")));
        remoteConfig("editor_banner", "applovin,remote-banner");
        assertEquals("1.1 applovin,remote-banner;", describe(levels("editor_banner")));
    }

    @Test
    public void remoteValueWithoutAVersionFallsBackToTheBundledJson() {
        // This document has no ad_json_version key, so the builder keeps the two bundled levels
        // even though the document names the same placement.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("ad_levelpart_info",
                "{\"ai_reward\":{\"group_count\":1,\"group1\":{\"group_rate\":100,\"level_count\":1,\"level1\":\"applovin,r\"}}}"));
        assertEquals("1.1 admob,ca-app-pub-3940256099942544/5224354917;1.2 applovin,max-ai-reward;",
                describe(levels("ai_reward")));
    }

    @Test
    public void aGroupWithRateZeroIsNeverDrawn() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("ad_levelpart_info",
                "{\"ad_json_version\":1,\"p\":{\"group_count\":\"2\","
                        + "\"group1\":{\"group_rate\":\"0\",\"level_count\":\"1\",\"level1\":\"admob,a\"},"
                        + "\"group2\":{\"group_rate\":\"100\",\"level_count\":\"1\",\"level1\":\"applovin,b\"}}}"));
        // The group is chosen by rate on each build, so repeating the build 20 times would expose
        // any draw of the rate-0 group as a failure.
        for (int i = 0; i < 20; i++) {
            assertEquals("2.1 applovin,b;", describe(levels("p")));
        }
    }
}
