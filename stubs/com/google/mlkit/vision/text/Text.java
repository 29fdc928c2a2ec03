// Stand-in for ML Kit's recognized Text (com.google.mlkit:text-recognition): the whole text only.
package com.google.mlkit.vision.text;

public final class Text {
    private final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
