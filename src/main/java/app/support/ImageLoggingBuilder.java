package app.support;

/** The settings of the text recognizer's event log. */
public class ImageLoggingBuilder {
}
