/*
 * Decodes a base64 image from a JavaScript call into a bitmap and runs ML Kit Latin text
 * recognition on it asynchronously. The call resolves with every recognized line's text, a
 * confidence and a relative height. It rejects on missing input, undecodable data or recognition
 * failure. Each call creates its own recognizer and closes it in whichever listener settles the
 * call.
 */
package ru.quasavan.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Base64;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

/**
 * Recognizes text lines in a base64-encoded image using ML Kit text recognition.
 */
@CapacitorPlugin(name = "Ocr")
public class OcrPlugin extends Plugin {

  @PluginMethod
  public void recognize(PluginCall call) {
    // A missing or empty "image" rejects before any decoding work.
    String data = call.getString("image");
    if (data == null || data.isEmpty()) {
      call.reject("Нет фото");
      return;
    }

    Bitmap bitmap;
    // Bad base64 throws, while bytes that are not an image make decodeByteArray return null; both
    // cases reject with the same message.
    try {
      byte[] bytes = Base64.decode(data, Base64.DEFAULT);
      bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    } catch (IllegalArgumentException e) {
      call.reject("Не удалось прочитать фото");
      return;
    }
    if (bitmap == null) {
      call.reject("Не удалось прочитать фото");
      return;
    }

    final TextRecognizer recognizer =
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
    // Captured before the asynchronous step so the listener can scale heights, e.g. a 40 px box in
    // a 1000 px image gives 0.04.
    final double imageHeight = bitmap.getHeight();

    recognizer
        .process(InputImage.fromBitmap(bitmap, 0))
        .addOnSuccessListener(visionText -> {
          JSArray lines = new JSArray();
          // Flattens blocks into one list, keeping ML Kit's block and line order.
          for (Text.TextBlock block : visionText.getTextBlocks()) {
            for (Text.Line line : block.getLines()) {
              JSObject entry = new JSObject();
              entry.put("text", line.getText());
              // Fixed placeholder confidence for every line.
              entry.put("confidence", 0.5);
              Rect box = line.getBoundingBox();
              // Line height relative to the image height.
              double h = (box != null && imageHeight > 0)
                  ? box.height() / imageHeight
                  : 0;
              entry.put("h", h);
              lines.put(entry);
            }
          }
          JSObject ret = new JSObject();
          ret.put("lines", lines);
          call.resolve(ret);
          recognizer.close();
        })
        .addOnFailureListener(e -> {
          call.reject(e.getMessage() != null ? e.getMessage() : "Не удалось распознать");
          recognizer.close();
        });
  }
}
