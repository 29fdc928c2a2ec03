/*
 * Object encoder singleton whose encode call never returns normally.
 */
package app.logging;

import app.support.HashUtils;
import encoding.ObjectEncoder;

public final class EncoderSingleO implements ObjectEncoder {
	public static final EncoderSingleO INSTANCE = new EncoderSingleO();

	static {
		// At class load, nests six FieldProperty descriptors, with tag 1 innermost and tag 6
		// outermost, each tag wrapping the one before.
		HashUtils.build(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class, new FieldTag(1)), 2)), 3)), 4)), 5)), 6)));
	}

	@Override
	public final void encode(Object obj, Object obj2) {
		// Always throws the exception HashUtils.encodeFailure builds from obj, leaving obj2
		// untouched.
		throw HashUtils.encodeFailure(obj);
	}
}
