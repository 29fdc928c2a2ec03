/*
 * Object encoder singleton whose encode never completes normally.
 */
package app.logging;

import app.support.HashUtils;
import encoding.ObjectEncoder;

public final class EncoderSingleP implements ObjectEncoder {
	public static final EncoderSingleP INSTANCE = new EncoderSingleP();

	static {
		// At class load, nests four FieldProperty descriptors, with tag 1 innermost and tag 4
		// outermost.
		HashUtils.build(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class, new FieldTag(1)), 2)), 3)), 4)));
	}

	@Override
	public final void encode(Object obj, Object obj2) {
		// Throws whatever HashUtils.encodeFailure returns for obj, so nothing is written to obj2.
		throw HashUtils.encodeFailure(obj);
	}
}
