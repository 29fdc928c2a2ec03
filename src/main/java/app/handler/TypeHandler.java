package app.handler;

/** Encodes values of the type it is bound to (see app.binding.Binder). */
public interface TypeHandler {
}
