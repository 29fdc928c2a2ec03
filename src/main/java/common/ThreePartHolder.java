package common;

import transport.Transport;

/** A holder of three parts, first, second and third; as a transport factory, getTransport(encoding, transform) gives a transport. */
public class ThreePartHolder {
    public Object first;
    public Object second;
    public Object third;

    public ThreePartHolder() {
    }

    public ThreePartHolder(int capacity) {
        this.first = new java.util.HashMap(capacity);
        this.second = new java.util.HashMap(capacity);
    }

    public Object getTransport(Object encoding, Object transform) {
        return (Transport) event -> {
        };
    }
}
