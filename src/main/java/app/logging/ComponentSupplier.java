/*
 * Supplies objects on demand for Lazy wrappers, using the kind chosen at construction. Kinds 0 to
 * 3 ask a ThreePartHolder factory for a transport with a json or proto encoding. Any other kind
 * reflectively instantiates a registrar class named by a String. The supplier holds no state
 * beyond its two final fields, so each get() call repeats the work.
 */
package app.logging;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import app.support.HashUtils;
import common.ThreePartHolder;
import transport.ComponentRegistrar;
import transport.Encoding;
import transport.InvalidRegistrarException;
import transport.Provider;

public final class ComponentSupplier implements Provider {
	/**
	 * Selects the branch in get(): 0 to 3 choose a transport setup, and any other value, negatives
	 * included, takes the reflective path.
	 */
	public final int kind;
	/**
	 * Its type must match kind: a ThreePartHolder for 0 to 3, or a class-name String otherwise. A
	 * mismatch fails inside get() with ClassCastException.
	 */
	public final Object delegate;

	public ComponentSupplier(int kind, Object delegate) {
		this.kind = kind;
		this.delegate = delegate;
	}

	/**
	 * Kinds 0 to 3 require delegate to be a ThreePartHolder and differ only in format
	 * name and transformer; any other kind requires a class-name String.
	 */
	@Override
	public final Object get() {
		Exception e;
		switch (kind) {
			case 0:
				// Kinds 0 and 1 use the shared transforms held by EventEncoders. Kinds 2 and 3
				// build a new EventTransformer, with argument 3 paired to json and 2 paired to
				// proto.
				return ((ThreePartHolder) delegate).getTransport(new Encoding("json"), EventEncoders.JSON_TRANSFORM);
			case 1:
				return ((ThreePartHolder) delegate).getTransport(new Encoding("proto"), EventEncoders.PROTO_TRANSFORM);
			case 2:
				return ((ThreePartHolder) delegate).getTransport(new Encoding("json"), new EventTransformer(3));
			case 3:
				return ((ThreePartHolder) delegate).getTransport(new Encoding("proto"), new EventTransformer(2));
			default:
				String className = (String) delegate;
				Object registrar = null;
				try {
					// A missing class only logs and returns null; other reflection failures are
					// rethrown wrapped in InvalidRegistrarException.
					Class cls = Class.forName(className);
					// The type is checked before construction, so a class of the wrong type is
					// rejected without its constructor ever running.
					if (!ComponentRegistrar.class.isAssignableFrom(cls)) {
						throw new InvalidRegistrarException("Class " + className + " is not an instance of com.google.firebase.components.ComponentRegistrar");
					}
					// Needs a no-argument constructor. If it is missing, this throws
					// NoSuchMethodException; if the constructor itself throws, the error arrives
					// as InvocationTargetException.
					registrar = (ComponentRegistrar) cls.getDeclaredConstructor(new Class[0]).newInstance(new Object[0]);
				} catch (ClassNotFoundException unused) {
					Log.w("ComponentDiscovery", "Class " + className + " is not an found.");
				} catch (IllegalAccessException e2) {
					e = e2;
					throw new InvalidRegistrarException(HashUtils.concat("Could not instantiate ", className, "."), e);
				} catch (InstantiationException e3) {
					e = e3;
					throw new InvalidRegistrarException(HashUtils.concat("Could not instantiate ", className, "."), e);
				} catch (NoSuchMethodException e4) {
					e = e4;
					throw new InvalidRegistrarException(HashUtils.concat("Could not instantiate ", className), e);
				} catch (InvocationTargetException e5) {
					e = e5;
					throw new InvalidRegistrarException(HashUtils.concat("Could not instantiate ", className), e);
				}
				// Still null here when the class was not found.
				return registrar;
		}
	}
}
