package app.binding;

import app.handler.TypeHandler;

/**
 * Returns a Binder, so several bindings can be chained in one expression.
 */
public interface Binder {
  Binder bind(Class<?> clazz, TypeHandler handler);
}
