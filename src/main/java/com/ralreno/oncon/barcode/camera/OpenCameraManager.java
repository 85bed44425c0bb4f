/*
 * Builds a PlatformSupportManager for OpenCameraInterface, giving the super constructor a
 * Gingerbread instance and then registering one class name under the value 9.
 */
package com.ralreno.oncon.barcode.camera;

import com.ralreno.oncon.barcode.executor.PlatformSupportManager;

/**
 * Manager for providing OpenCamera functionality.
 */
public final class OpenCameraManager extends PlatformSupportManager<OpenCameraInterface> {

  public OpenCameraManager() {

    super(OpenCameraInterface.class, new GingerbreadOpenCameraInterface());

    addImplementationClass(9, "com.google.zxing.client.android.camera.open.GingerbreadOpenCameraInterface");
  }

}
