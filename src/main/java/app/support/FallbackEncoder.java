package app.support;

/** Encodes values no other encoder takes. */
public class FallbackEncoder {
}
