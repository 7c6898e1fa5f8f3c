/*
 * Runs HomeActivity's card-click handler only once the storage read and write permissions are
 * held. If they are already granted, onCardItemClickWithPermissionCheck calls the handler at once.
 * Otherwise it parks the clicked material in a static pending request and asks the system for the
 * permissions. The activity must pass its permission result to onRequestPermissionsResult, which
 * runs the parked click only when every result is a grant. It then clears the pending slot in
 * either case.
 */
package com.cydavan.cartoon.faceapp.anime.activity;

import androidx.core.app.ActivityCompat;

import com.cydavan.cartoon.faceapp.anime.beans.AIEffectBean;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class HomeActivityPermissionsDispatcher {
  /**
   * Ties the permission request to its result; results with any other code fall to the default
   * branch and are ignored.
   */
  private static final int REQUEST_ONCARDITEMCLICK = 1;

  private static final String[] PERMISSION_ONCARDITEMCLICK = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Only one slot, so a second click before the result arrives replaces the first, and only the
   * latest material runs.
   */
  private static GrantableRequest PENDING_ONCARDITEMCLICK;

  private HomeActivityPermissionsDispatcher() {
  }

  static void onCardItemClickWithPermissionCheck(HomeActivity target,
      AIEffectBean material) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ONCARDITEMCLICK)) {
      target.onCardItemClick(material);
    } else {
      PENDING_ONCARDITEMCLICK = new HomeActivityOnCardItemClickPermissionRequest(target, material);
      ActivityCompat.requestPermissions(target, PERMISSION_ONCARDITEMCLICK, REQUEST_ONCARDITEMCLICK);
    }
  }

  static void onRequestPermissionsResult(HomeActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ONCARDITEMCLICK:
        // Denial skips the click entirely; nothing asks again or tells the user here.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (PENDING_ONCARDITEMCLICK != null) {
            PENDING_ONCARDITEMCLICK.grant();
          }
        }
        // Cleared after both grant and denial, so a stale request cannot fire on a later result.
        PENDING_ONCARDITEMCLICK = null;
        break;
      default:
        break;
    }
  }

  private static final class HomeActivityOnCardItemClickPermissionRequest implements GrantableRequest {
    /**
     * Held weakly so a pending request does not keep a closed activity alive; if it has been
     * collected, grant and proceed return without doing anything.
     */
    private final WeakReference<HomeActivity> weakTarget;

    private final AIEffectBean material;

    private HomeActivityOnCardItemClickPermissionRequest(HomeActivity target, AIEffectBean material) {
      this.weakTarget = new WeakReference<HomeActivity>(target);
      this.material = material;
    }

    @Override
    public void proceed() {
      HomeActivity target = weakTarget.get();
      if (target == null) {
        return;
      }
      // Asks again with the same permissions and request code, so the answer comes back through
      // onRequestPermissionsResult as before.
      ActivityCompat.requestPermissions(target, PERMISSION_ONCARDITEMCLICK, REQUEST_ONCARDITEMCLICK);
    }

    @Override
    public void cancel() {
    }

    @Override
    public void grant() {
      HomeActivity target = weakTarget.get();
      if (target == null) {
        return;
      }
      target.onCardItemClick(material);
    }
  }
}
