// Stand-in for com.hjq.permissions.OnPermissionCallback of XXPermissions
// (com.github.getActivity:XXPermissions), which no registry serves.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** all is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
