package com.cydavan.cartoon.faceapp.anime.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AISinglePhotoSelectorActivityPermissionsDispatcher {
  private static final int REQUEST_CHECKCAMERAPERMISSION = 0;

  private static final String[] PERMISSION_CHECKCAMERAPERMISSION = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private AISinglePhotoSelectorActivityPermissionsDispatcher() {
  }

  static void checkCameraPermissionWithPermissionCheck(AISinglePhotoSelectorActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_CHECKCAMERAPERMISSION)) {
      target.checkCameraPermission();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_CHECKCAMERAPERMISSION, REQUEST_CHECKCAMERAPERMISSION);
    }
  }

  static void onRequestPermissionsResult(AISinglePhotoSelectorActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_CHECKCAMERAPERMISSION:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.checkCameraPermission();
      }
      break;
      default:
      break;
    }
  }
}
