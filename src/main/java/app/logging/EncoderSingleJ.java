/*
 * Object encoder singleton whose encode always throws.
 */
package app.logging;

import app.support.HashUtils;
import encoding.ObjectEncoder;

public final class EncoderSingleJ implements ObjectEncoder {
	public static final EncoderSingleJ INSTANCE = new EncoderSingleJ();

	static {
		// At class load, builds two nested FieldProperty descriptors tagged 1 and 2.
		HashUtils.build(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class, new FieldTag(1)), 2)));
	}

	@Override
	public final void encode(Object obj, Object obj2) {
		// Throws the failure built from obj; obj2 is never used.
		throw HashUtils.encodeFailure(obj);
	}
}
