/*
 * Object encoder singleton whose encode call always throws.
 */
package app.logging;

import app.support.HashUtils;
import encoding.ObjectEncoder;

public final class EncoderSingleA implements ObjectEncoder {
	public static final EncoderSingleA INSTANCE = new EncoderSingleA();

	static {
		// Runs once when the class loads, nesting FieldProperty descriptors tagged 1, 2 and 3.
		HashUtils.build(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class, new FieldTag(1)), 2)), 3)));
	}

	@Override
	public final void encode(Object obj, Object obj2) {
		// Always throws the exception HashUtils.encodeFailure builds from obj; obj2 is never read.
		throw HashUtils.encodeFailure(obj);
	}
}
