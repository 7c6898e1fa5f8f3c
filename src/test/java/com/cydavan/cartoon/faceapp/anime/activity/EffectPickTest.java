package com.cydavan.cartoon.faceapp.anime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valvito.canshowing.uilib.bean.MenuBean;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;
import testsupport.AppLauncher;
import testsupport.Servers;

/** A tap on an effect of the main menu: permissions, the picker for that effect, a photo, ProcessActivity. */
@RunWith(RobolectricTestRunner.class)
public class EffectPickTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Servers.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEffectTapAsksForThePermissionsThenOpensThePickerForThatEffect() throws Exception {
        Activity main = AppLauncher.startMainMenu();
        item(main.getWindow().getDecorView(), "Comic").performClick();
        Intent asked = answerPermissions(main, true);
        assertEquals(Arrays.asList("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA"), Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(AISinglePhotoSelectorActivity.class.getName(), picker.getComponent().getClassName());
        MenuBean effect = (MenuBean) picker.getSerializableExtra("effect");
        assertEquals("Comic", effect.getEffectsName());
        assertEquals("type:comic|request_area:1048576|output_scale:1|face_num:1", effect.getExtraData());
    }

    /** The RecyclerView item whose text is text. */
    private static View item(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = item(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return v.getParent() instanceof RecyclerView ? v : found;
            }
        }
        return null;
    }

    /** Answers the system's permission request, granting all or none; returns the request. */
    private Intent answerPermissions(Activity activity, boolean grant) throws InterruptedException {
        AppLauncher.idle(0);
        Intent ask = shadowOf(app).getNextStartedActivity();
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        if (grant) {
            shadowOf(app).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        AppLauncher.idle(0);
        return ask;
    }
}
