package app.logging;

import app.login.HashUtils;

public final class EncoderSingleJ implements i4.d_2 {
	public static final EncoderSingleJ INSTANCE = new EncoderSingleJ();

	static {
		// Two properties, tags 1 then 2.
		HashUtils.build(HashUtils.property(FieldProperty.class,
				HashUtils.withTag(HashUtils.property(FieldProperty.class, new FieldTag(1)), 2)));
	}

	/**
	 * Never returns normally; always throws the exception from HashUtils.encodeFailure.
	 */
	@Override
	public final void a(Object obj, Object obj2) {
		throw HashUtils.encodeFailure(obj);
	}
}
