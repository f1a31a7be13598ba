/*
 * Stand-in for the camera's native capture (a device's hardware): Robolectric's shadow camera
 * answers only the three-callback takePicture, so the four-callback form that the app calls hands
 * its shutter, raw and JPEG callbacks to it (Android's three-callback form passes no postview
 * callback either).
 */
package stub.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowCaptureCamera extends ShadowCamera {

  @Implementation
  protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
      Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
    takePicture(shutter, raw, jpeg);
  }
}
