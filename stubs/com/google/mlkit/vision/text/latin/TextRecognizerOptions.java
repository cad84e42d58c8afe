// Stand-in for ML Kit's Latin recognizer options.
package com.google.mlkit.vision.text.latin;

public enum TextRecognizerOptions {
  DEFAULT_OPTIONS
}
