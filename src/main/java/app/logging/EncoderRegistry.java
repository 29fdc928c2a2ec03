package app.logging;

import encoding.ValueEncoder;

/**
 * Returns an EncoderRegistry, so several registrations can be chained in one expression.
 */
public interface EncoderRegistry {
  EncoderRegistry registerEncoder(Class<?> type, ValueEncoder encoder);
}
