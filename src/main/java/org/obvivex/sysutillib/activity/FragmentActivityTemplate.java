package org.obvivex.sysutillib.activity;

import android.app.ProgressDialog;

import androidx.fragment.app.FragmentActivity;

import org.obvivex.sysutillib.R;

/**
 * Base FragmentActivity of the pickers, settings and process screens, with a progress dialog.
 * It sets no content view, so subclasses may still request window features after super.onCreate.
 */
public class FragmentActivityTemplate extends FragmentActivity {

    private ProgressDialog mProcessDialog;

    public void showProcessDialog() {
        // Created once and reused for every later call.
        if (mProcessDialog == null) {
            mProcessDialog = new ProgressDialog(this);
            mProcessDialog.setMessage(getString(R.string.sysutil_processing));
        }
        // Never shown twice, and never while finishing, since showing a dialog for a finishing
        // activity can throw.
        if (!mProcessDialog.isShowing() && !isFinishing()) {
            mProcessDialog.show();
        }
    }

    public void dismissProcessDialog() {
        // Does nothing if the dialog was never shown.
        if (mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
        }
    }
}
