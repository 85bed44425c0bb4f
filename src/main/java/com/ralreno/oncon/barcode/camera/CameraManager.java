package com.ralreno.oncon.barcode.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens and closes the camera and starts and stops its preview for a SurfaceView screen.
 */
public final class CameraManager {

  private Camera camera;
  private boolean previewing;

  /**
   * The context is not needed to open the camera; the constructor takes it as its caller passes it.
   */
  public CameraManager(Context context) {
  }

  /**
   * Opens the camera (when not open yet) and shows its preview on the holder.
   *
   * @throws IOException when the device has no camera or the preview can't be set
   */
  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    // A camera that is already open is reused; only its preview surface is set again.
    Camera theCamera = camera;
    if (theCamera == null) {
      // The opener is chosen for the running API level; null from it means the device has no
      // camera.
      theCamera = new OpenCameraManager().build().open();
      if (theCamera == null) {
        throw new IOException("No camera");
      }
      camera = theCamera;
    }
    theCamera.setPreviewDisplay(holder);
  }

  public synchronized boolean isOpen() {
    return camera != null;
  }

  public synchronized void closeDriver() {
    if (camera != null) {
      // Releasing the camera also ends its preview, so the flag is reset together with it.
      camera.release();
      camera = null;
      previewing = false;
    }
  }

  public synchronized void startPreview() {
    // The flag keeps repeated calls from starting the preview twice; stopPreview checks it the
    // same way.
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public synchronized void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      previewing = false;
    }
  }

  public synchronized Camera getCamera() {
    return camera;
  }

}
