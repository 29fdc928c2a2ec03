package common;

import transport.Transport;

/** A holder of three parts, b, c and d; as a transport factory, s(encoding, transform) gives a transport. */
public class ThreePartHolder {
    public Object b;
    public Object c;
    public Object d;

    public ThreePartHolder() {
    }

    public ThreePartHolder(int capacity) {
        this.b = new java.util.HashMap(capacity);
        this.c = new java.util.HashMap(capacity);
    }

    public Object s(Object encoding, Object transform) {
        return (Transport) event -> {
        };
    }
}
