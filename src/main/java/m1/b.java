package m1;

/** A transport encoding, by name ("json", "proto"). */
public final class b {
    public final String name;

    public b(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof b && ((b) other).name.equals(this.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
