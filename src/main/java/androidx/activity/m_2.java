package androidx.activity;

/** Holds the action that d_2 kind 1 runs once and then clears. */
public final class m_2 {
    public Runnable b;
}
