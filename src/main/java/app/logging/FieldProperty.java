package app.logging;

/** Marks a field of a log event by its tag (see {@link FieldTag}). */
public @interface FieldProperty {
}
