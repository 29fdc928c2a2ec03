package app.logging;

/** Encodes values no other encoder takes. */
public class FallbackEncoder {
}
