package g4;

/** Gets its provider's value once, on first use. */
public class n_2 {
    public final m4.a_2 provider;
    public Object value;

    public n_2(m4.a_2 provider) {
        this.provider = provider;
    }

    public synchronized Object get() {
        if (this.value == null) {
            this.value = this.provider.get();
        }
        return this.value;
    }
}
