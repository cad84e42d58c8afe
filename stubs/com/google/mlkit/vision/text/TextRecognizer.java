// Stand-in for ML Kit's on-device recognizer, which this JVM cannot run: Debian's Tesseract reads
// the bitmap. TSV rows of level 2 start a block, 4 a line with its box, 5 are its words.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import android.graphics.Rect;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import java.io.*;
import java.util.*;
import java.util.concurrent.ForkJoinPool;

public class TextRecognizer {
  public Task<Text> process(InputImage image) {
    return Tasks.call(ForkJoinPool.commonPool(), () -> {
      Process tesseract = new ProcessBuilder("tesseract", "stdin", "-", "tsv").start();
      try (OutputStream in = tesseract.getOutputStream()) {
        image.bitmap().compress(Bitmap.CompressFormat.PNG, 100, in);
      }
      String tsv = new String(tesseract.getInputStream().readAllBytes(), "UTF-8");
      if (tesseract.waitFor() != 0) {
        throw new IOException(new String(tesseract.getErrorStream().readAllBytes()).trim());
      }
      List<Text.TextBlock> blocks = new ArrayList<>();
      Text.Line line = null;
      for (String row : tsv.split("\n")) {
        String[] c = row.split("\t", -1);
        if (c[0].equals("2")) {
          blocks.add(new Text.TextBlock(new ArrayList<>()));
        } else if (c[0].equals("4")) {
          int x = Integer.parseInt(c[6]);
          int y = Integer.parseInt(c[7]);
          line = new Text.Line(new StringJoiner(" "),
              new Rect(x, y, x + Integer.parseInt(c[8]), y + Integer.parseInt(c[9])));
        } else if (c[0].equals("5") && !c[11].isBlank()) {
          // A line is kept once it has a non-blank word.
          if (line.words().length() == 0) {
            blocks.get(blocks.size() - 1).getLines().add(line);
          }
          line.words().add(c[11].trim());
        }
      }
      return new Text(blocks);
    });
  }

  // Holds nothing to release.
  public void close() {}
}
