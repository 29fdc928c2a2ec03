// Stand-in for ML Kit's TextRecognizerOptionsInterface: names the script a recognizer reads, here
// as Tesseract's language names.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    String getLanguages();
}
