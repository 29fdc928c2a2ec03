/*
 * Names a transport encoding. Two encodings are equal when their names match, and the hash follows
 * the name, so they work as set members.
 */
package transport;

/** A transport encoding, by name ("json", "proto"). */
public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        // Throws NullPointerException if this encoding's name is null.
        return other instanceof Encoding && ((Encoding) other).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
