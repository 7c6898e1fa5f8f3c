// Stand-in for com.hjq.permissions.XXPermissions (com.github.getActivity:XXPermissions), which no
// registry serves: with(context).permission(..).request(callback) checks the runtime permissions
// and asks for the missing ones for real.
package com.hjq.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private static int sRequestCount;
    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();
    private ActivityResultLauncher<String[]> mLauncher;

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions permission(String[]... groups) {
        for (String[] group : groups) {
            permission(group);
        }
        return this;
    }

    /**
     * Calls back at once when all are granted. Otherwise the missing ones are asked for through the
     * activity's ActivityResultRegistry, which calls ActivityCompat.requestPermissions; when the
     * answer arrives (Activity.onRequestPermissionsResult) every permission is checked again.
     */
    public void request(OnPermissionCallback callback) {
        if (missing().isEmpty()) {
            callback.onGranted(new ArrayList<>(mPermissions), true);
            return;
        }
        // Without an activity the stub asks for nothing and reports the current grants at once.
        if (!(mContext instanceof ComponentActivity)) {
            deliver(callback);
            return;
        }
        mLauncher = ((ComponentActivity) mContext).getActivityResultRegistry().register(
                "XXPermissions#" + (sRequestCount++),
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> {
                    mLauncher.unregister();
                    deliver(callback);
                });
        mLauncher.launch(missing().toArray(new String[0]));
    }

    private void deliver(OnPermissionCallback callback) {
        List<String> denied = missing();
        List<String> granted = new ArrayList<>(mPermissions);
        granted.removeAll(denied);
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        // never is always false here, unlike XXPermissions, which passes true when a denied
        // permission can no longer be asked for.
        callback.onDenied(denied, false);
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
