package com.ralreno.oncon.barcode.camera;

import android.hardware.Camera;
import android.util.Log;

/**
 * Opens a camera through the API 9 calls that can choose one. The face-password screen asks the
 * user to look at the screen, so the front camera is taken when there is one, otherwise the first.
 */
public final class GingerbreadOpenCameraInterface implements OpenCameraInterface {

  private static final String TAG = "GingerbreadOpenCamera";

  @Override
  public Camera open() {
    int numCameras = Camera.getNumberOfCameras();
    if (numCameras == 0) {
      Log.w(TAG, "No cameras!");
      return null;
    }
    // Stays 0, the first camera, when no camera faces the front.
    int index = 0;
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    for (int i = 0; i < numCameras; i++) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        index = i;
        // The first front-facing camera found is the one used.
        break;
      }
    }
    Log.i(TAG, "Opening camera #" + index);
    // Camera.open throws a RuntimeException when the camera cannot be opened, for example while
    // another app holds it.
    return Camera.open(index);
  }

}
