/*
 * Singleton ObjectEncoder that rejects every object; class initialization describes one
 * FieldProperty with tag 1.
 */
package app.logging;

import app.support.HashUtils;
import encoding.ObjectEncoder;

public final class EncoderSingleC implements ObjectEncoder {
	public static final EncoderSingleC INSTANCE = new EncoderSingleC();

	static {
		// Runs once at class initialization, after INSTANCE is assigned.
		HashUtils.build(HashUtils.property(FieldProperty.class, new FieldTag(1)));
	}

	/**
	 * Never returns normally; always throws the exception from HashUtils.encodeFailure.
	 */
	@Override
	public final void encode(Object obj, Object obj2) {
		throw HashUtils.encodeFailure(obj);
	}
}
