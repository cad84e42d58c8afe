// Stand-in for ML Kit's InputImage: the bitmap to recognize.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public record InputImage(Bitmap bitmap) {
  public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
    return new InputImage(bitmap);
  }
}
