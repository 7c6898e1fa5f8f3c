/*
 * Checks that FragmentActivityTemplate's progress dialog shows on showProcessDialog and hides on
 * dismissProcessDialog. Showing it again must reopen the same Dialog instance, as seen through
 * ShadowDialog.getLatestDialog.
 */
package org.obvivex.sysutillib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvivex.sysutillib.activity.FragmentActivityTemplate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentActivityTemplateTest {

    @Test
    public void showsAndHidesItsProgressDialog() {
        FragmentActivityTemplate activity = Robolectric.buildActivity(FragmentActivityTemplate.class).setup().get();
        activity.showProcessDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        activity.dismissProcessDialog();
        assertFalse(dialog.isShowing());
        activity.showProcessDialog();
        // assertSame holds only if the second show reused the dialog the first one created rather
        // than making another.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
    }
}
