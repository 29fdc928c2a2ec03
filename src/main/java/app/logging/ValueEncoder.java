package app.logging;

/** Encodes values of the type it is bound to (see EncoderRegistry). */
public interface ValueEncoder {
}
