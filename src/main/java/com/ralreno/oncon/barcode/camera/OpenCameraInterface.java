package com.ralreno.oncon.barcode.camera;

import android.hardware.Camera;

/**
 * Opens a camera; the implementation is chosen for the running API level by OpenCameraManager.
 */
public interface OpenCameraInterface {

  /**
   * @return the opened camera, or null when the device has none
   */
  Camera open();

}
