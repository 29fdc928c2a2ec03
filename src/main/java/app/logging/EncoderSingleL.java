package app.logging;

import app.login.HashUtils;

public final class EncoderSingleL implements i4.d_2 {
	public static final EncoderSingleL INSTANCE = new EncoderSingleL();

	static {
		HashUtils.build(HashUtils.property(FieldProperty.class, new FieldTag(1)));
	}

	/**
	 * Never returns normally; always throws the exception from HashUtils.encodeFailure.
	 */
	@Override
	public final void a(Object obj, Object obj2) {
		throw HashUtils.encodeFailure(obj);
	}
}
