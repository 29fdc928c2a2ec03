package transport;

/** Gets its provider's value once, on first use. */
public class Lazy {
    public final Provider provider;
    public Object value;

    public Lazy(Provider provider) {
        this.provider = provider;
    }

    public synchronized Object get() {
        if (this.value == null) {
            this.value = this.provider.get();
        }
        return this.value;
    }
}
