// Stand-in for ML Kit's recognition result: blocks of lines, each with its text and box.
package com.google.mlkit.vision.text;

import android.graphics.Rect;
import java.util.List;
import java.util.StringJoiner;

public record Text(List<TextBlock> getTextBlocks) {
  public record TextBlock(List<Line> getLines) {}

  public record Line(StringJoiner words, Rect getBoundingBox) {
    public String getText() {
      return words.toString();
    }
  }
}
