package app.logging;

/** The settings of the text recognizer's event log. */
public class ImageLoggingBuilder {
}
