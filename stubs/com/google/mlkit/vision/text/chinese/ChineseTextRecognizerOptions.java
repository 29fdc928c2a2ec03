// Stand-in for ML Kit's ChineseTextRecognizerOptions: Chinese and Latin text.
package com.google.mlkit.vision.text.chinese;

import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

/**
 * Fixed options naming Tesseract's simplified-Chinese and English data, which the stubbed
 * recognizer passes to tesseract.
 */
public final class ChineseTextRecognizerOptions implements TextRecognizerOptionsInterface {
    private ChineseTextRecognizerOptions() {
    }

    @Override
    public String getLanguages() {
        return "chi_sim+eng";
    }

    public static final class Builder {
        public ChineseTextRecognizerOptions build() {
            return new ChineseTextRecognizerOptions();
        }
    }
}
